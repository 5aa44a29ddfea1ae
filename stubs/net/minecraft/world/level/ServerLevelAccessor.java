// Stand-in for Minecraft's ServerLevelAccessor: what a server-side level offers spawning code, so that PvP Loadout runs without the game.
package net.minecraft.world.level;

public interface ServerLevelAccessor {
}
