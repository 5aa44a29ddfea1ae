// Stand-in for Minecraft's ServerGamePacketListenerImpl: records packets sent to a player so that PvP Loadout runs without the game.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    public final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        sent.add(packet);
        for (var listener : List.copyOf(player.server.packetListeners)) listener.accept(player, packet);
    }
}
