// Stand-in for Minecraft's RegistryAccess: the server's registry handle so that PvP Loadout runs without the game.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
