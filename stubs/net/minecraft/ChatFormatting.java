// Stand-in for Minecraft's ChatFormatting: the chat colours so that PvP Loadout runs without the game.
package net.minecraft;

/**
 * Colours only, no styles.
 */
public enum ChatFormatting {
    BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY, DARK_GRAY, BLUE, GREEN, AQUA, RED,
    LIGHT_PURPLE, YELLOW, WHITE
}
