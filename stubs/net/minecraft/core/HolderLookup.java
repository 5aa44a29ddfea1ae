// Stand-in for Minecraft's HolderLookup: the registry-lookup handle so that PvP Loadout runs without the game.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
