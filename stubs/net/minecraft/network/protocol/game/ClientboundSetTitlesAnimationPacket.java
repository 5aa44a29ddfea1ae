// Stand-in for Minecraft's ClientboundSetTitlesAnimationPacket: title fade timings so that PvP Loadout runs without the game.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) implements Packet<Void> {
}
