// Stand-in for Minecraft's Style: the colour and click action of chat text so that PvP Loadout runs without the game.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

/**
 * Holds only a colour and a click event, while the game's Style also carries bold, italic,
 * underline, hover event, font and more.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, null);
    private final ChatFormatting color;
    private final ClickEvent clickEvent;

    Style(ChatFormatting color, ClickEvent clickEvent) {
        this.color = color;
        this.clickEvent = clickEvent;
    }

    public Style withColor(ChatFormatting color) {
        return new Style(color, clickEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, clickEvent);
    }

    public ChatFormatting getColor() {
        return color;
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && s.color == color && Objects.equals(s.clickEvent, clickEvent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, clickEvent);
    }
}
