// Stand-in for Minecraft's ClickEvent: what clicking chat text does so that PvP Loadout runs without the game.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public Action getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }

    public enum Action {
        RUN_COMMAND, SUGGEST_COMMAND, OPEN_URL
    }
}
