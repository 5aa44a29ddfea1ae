// Stand-in for Minecraft's DifficultyInstance: the local difficulty so that PvP Loadout runs without the game.
package net.minecraft.world;

public class DifficultyInstance {
}
