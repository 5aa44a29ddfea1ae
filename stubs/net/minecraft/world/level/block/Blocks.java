// Stand-in for Minecraft's Blocks: a few vanilla blocks so that PvP Loadout runs without the game.
package net.minecraft.world.level.block;

import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds nine blocks in a registry of its own, unlike Minecraft's Blocks, which registers far more
 * in the built-in block registry.
 */
public final class Blocks {
    public static final MappedRegistry<Block> REGISTRY = new MappedRegistry<>();
    public static final Block AIR = reg("air");
    public static final Block STONE = reg("stone");
    public static final Block DIRT = reg("dirt");
    public static final Block GRASS_BLOCK = reg("grass_block");
    public static final Block COBBLESTONE = reg("cobblestone");
    public static final Block OAK_PLANKS = reg("oak_planks");
    public static final Block GLASS = reg("glass");
    public static final Block SAND = reg("sand");
    public static final Block BEDROCK = reg("bedrock");

    private Blocks() {
    }

    private static Block reg(String path) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", path);
        return REGISTRY.register(id, new Block(id));
    }
}
