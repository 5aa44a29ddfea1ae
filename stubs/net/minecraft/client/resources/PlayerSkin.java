// Stand-in for Minecraft's PlayerSkin: the skin texture of a player so that PvP Loadout runs without the game.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture) {
}
