// Stand-in for Minecraft's GameType: the four game modes so that PvP Loadout runs without the game.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
