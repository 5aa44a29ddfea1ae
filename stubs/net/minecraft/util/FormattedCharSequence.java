// Stand-in for Minecraft's FormattedCharSequence: one line of laid-out text so that PvP Loadout runs without the game.
package net.minecraft.util;

public interface FormattedCharSequence {
    String text();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
