// Stand-in for Minecraft's Container: slots holding item stacks so that PvP Loadout runs without the game.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);
}
