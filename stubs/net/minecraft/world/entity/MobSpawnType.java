// Stand-in for Minecraft's MobSpawnType: why a mob appeared, so that PvP Loadout runs without the game.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL, COMMAND
}
