// Stand-in for Minecraft's BuiltInRegistries: the item and block registries so that PvP Loadout runs without the game.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = Items.REGISTRY;
    public static final Registry<Block> BLOCK = Blocks.REGISTRY;

    private BuiltInRegistries() {
    }
}
