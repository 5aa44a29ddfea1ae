// Stand-in for Minecraft's ClientboundOpenScreenPacket: opening a menu (carries the menu object itself) so that PvP Loadout runs without the game.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.network.protocol.Packet;

public record ClientboundOpenScreenPacket(int containerId, AbstractContainerMenu menu, Component title) implements Packet<Void> {
}
