// Stand-in for Minecraft's SoundInstance: a sound to be played so that PvP Loadout runs without the game.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
