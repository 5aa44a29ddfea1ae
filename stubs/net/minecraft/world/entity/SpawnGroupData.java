// Stand-in for Minecraft's SpawnGroupData: data shared by a spawn group, so that PvP Loadout runs without the game.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
