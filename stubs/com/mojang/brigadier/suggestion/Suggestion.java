// Stand-in for Brigadier's Suggestion: one completion text so that PvP Loadout runs without the game.
package com.mojang.brigadier.suggestion;

public record Suggestion(String text) {
    public String getText() {
        return text;
    }
}
