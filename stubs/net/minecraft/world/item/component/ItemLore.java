// Stand-in for Minecraft's ItemLore: the lore lines of a stack so that PvP Loadout runs without the game.
package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines) {
    public ItemLore {
        lines = List.copyOf(lines);
    }
}
