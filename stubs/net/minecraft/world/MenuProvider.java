// Stand-in for Minecraft's MenuProvider: a titled menu factory so that PvP Loadout runs without the game.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
