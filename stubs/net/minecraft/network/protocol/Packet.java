// Stand-in for Minecraft's Packet: a message from server to client so that PvP Loadout runs without the game.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
