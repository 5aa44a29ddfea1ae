// Stand-in for Minecraft's RegistryFriendlyByteBuf: the payload buffer so that PvP Loadout runs without the game.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
