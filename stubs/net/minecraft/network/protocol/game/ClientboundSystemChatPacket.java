// Stand-in for Minecraft's ClientboundSystemChatPacket: a chat or action-bar message so that PvP Loadout runs without the game.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSystemChatPacket(Component content, boolean overlay) implements Packet<Void> {
}
