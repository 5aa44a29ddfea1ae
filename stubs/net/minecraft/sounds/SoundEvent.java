// Stand-in for Minecraft's SoundEvent: a named sound so that PvP Loadout runs without the game.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {
}
