// Stand-in for Minecraft's Items: the vanilla items PvP Loadout and its default configs name, so it runs without the game.
package net.minecraft.world.item;

import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    /**
     * Holds only the items declared below, so any other vanilla item id is absent from it, unlike
     * Minecraft's full item registry.
     */
    public static final MappedRegistry<Item> REGISTRY = new MappedRegistry<>();
    public static final Item AIR = reg("air", 64);
    public static final Item ARROW = reg("arrow", 64);
    public static final Item BARRIER = reg("barrier", 64);
    public static final Item BOOK = reg("book", 64);
    public static final Item EMERALD = reg("emerald", 64);
    public static final Item ENCHANTED_BOOK = reg("enchanted_book", 1);
    public static final Item LIGHT_BLUE_WOOL = reg("light_blue_wool", 64);
    public static final Item REDSTONE = reg("redstone", 64);
    public static final Item LEATHER_HELMET = reg("leather_helmet", 1);
    public static final Item LEATHER_CHESTPLATE = reg("leather_chestplate", 1);
    public static final Item LEATHER_LEGGINGS = reg("leather_leggings", 1);
    public static final Item LEATHER_BOOTS = reg("leather_boots", 1);
    public static final Item COMPASS = reg("compass", 64);
    public static final Item SPYGLASS = reg("spyglass", 1);
    public static final Item CLOCK = reg("clock", 64);
    public static final Item MAP = reg("map", 64);
    public static final Item COOKED_BEEF = reg("cooked_beef", 64);
    public static final Item GOLDEN_APPLE = reg("golden_apple", 64);
    public static final Item ENDER_PEARL = reg("ender_pearl", 16);
    public static final Item IRON_SWORD = reg("iron_sword", 1);
    public static final Item DIAMOND_SWORD = reg("diamond_sword", 1);
    public static final Item NETHERITE_SWORD = reg("netherite_sword", 1);
    public static final Item BOW = reg("bow", 1);
    public static final Item SHIELD = reg("shield", 1);

    private Items() {
    }

    private static Item reg(String path, int maxStackSize) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", path);
        return REGISTRY.register(id, new Item(id, maxStackSize));
    }
}
