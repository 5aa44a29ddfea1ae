// Stand-in for Minecraft's Window: a fixed GUI-scaled size so that PvP Loadout runs without the game.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width, height;

    /**
     * Fixed here; Minecraft's follows resizing.
     */
    public Window(int guiScaledWidth, int guiScaledHeight) {
        width = guiScaledWidth;
        height = guiScaledHeight;
    }

    public int getGuiScaledWidth() {
        return width;
    }

    public int getGuiScaledHeight() {
        return height;
    }
}
