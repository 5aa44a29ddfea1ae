// Stand-in for Minecraft's ClientboundContainerClosePacket: closing a menu so that PvP Loadout runs without the game.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundContainerClosePacket(int containerId) implements Packet<Void> {
}
