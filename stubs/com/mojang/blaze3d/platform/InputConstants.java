// Stand-in for Minecraft's InputConstants: the kinds of input a key mapping binds so that PvP Loadout runs without the game.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    /**
     * Minecraft also has SCANCODE; this stub lacks it.
     */
    public enum Type { KEYSYM, MOUSE }
}
