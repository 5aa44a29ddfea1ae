// Stand-in for NeoForge's PacketDistributor: hands payloads between the server and the one local client so that PvP Loadout runs without the game.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    // While the local client runs its own code (a tick, a command or payload it sends), what the server sends back
    // to it arrives after that code returns, as over a real connection.
    private static int fromClient;
    private static final List<Runnable> toClient = new ArrayList<>();

    private PacketDistributor() {
    }

    public static void fromClient(Runnable send) {
        fromClient++;
        try {
            send.run();
        } finally {
            if (--fromClient == 0) while (!toClient.isEmpty()) toClient.remove(0).run();
        }
    }

    // Anything the server sends the local client (payloads, screen packets) arrives in the order it was sent.
    public static void arrive(Runnable receive) {
        if (fromClient > 0) toClient.add(receive);
        else receive.run();
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        LocalPlayer local = Minecraft.getInstance().player;
        if (local == null) throw new IllegalStateException("No local client is connected");
        ServerPlayer sender = ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayer(local.getUUID());
        fromClient(() -> {
            deliver(payload, true, sender);
            for (CustomPacketPayload p : payloads) deliver(p, true, sender);
        });
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        LocalPlayer local = Minecraft.getInstance().player;
        boolean isLocal = local != null && local.getUUID().equals(player.getUUID());
        deliverOrDrop(payload, isLocal, player, local);
        for (CustomPacketPayload p : payloads) deliverOrDrop(p, isLocal, player, local);
    }

    private static void deliverOrDrop(CustomPacketPayload payload, boolean isLocal, ServerPlayer to, LocalPlayer local) {
        // Only the local client receives anything here; a payload for any other player is logged
        // and dropped, where NeoForge sends it over that player's connection.
        if (isLocal) arrive(() -> deliver(payload, false, local));
        else System.out.println("[host] payload " + payload.type().id() + " to " + to.getGameProfile().getName() + " dropped (not the local client)");
    }

    @SuppressWarnings("unchecked")
    private static void deliver(CustomPacketPayload payload, boolean toServer, Player receiver) {
        var reg = (PayloadRegistrar.Registration<CustomPacketPayload>) PayloadRegistrar.registration(payload.type());
        if (reg == null || reg.toServer() != toServer)
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent to the " + (toServer ? "server" : "client"));
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        reg.codec().encode(buf, payload);
        CustomPacketPayload decoded = reg.codec().decode(buf);
        if (buf.readableBytes() > 0)
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        reg.handler().handle(decoded, () -> receiver);
    }
}
