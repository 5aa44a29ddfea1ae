// Stand-in for Brigadier's Suggestions: the completions offered for one word so that PvP Loadout runs without the game.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<Suggestion> list) {
    public List<Suggestion> getList() {
        return list;
    }
}
