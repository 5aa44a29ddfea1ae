// Stand-in for NeoForge's Dist: the physical side so that PvP Loadout runs without the game.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
