// Stand-in for Minecraft's FormattedText: text that can be read as a plain string so that PvP Loadout runs without the game.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
