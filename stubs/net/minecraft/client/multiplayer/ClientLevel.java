// Stand-in for Minecraft's ClientLevel: the local client's view of the players in its level so that PvP Loadout runs without the game.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerPlayer local;
    private final Map<UUID, AbstractClientPlayer> players = new HashMap<>();

    public ClientLevel(ServerPlayer local) {
        super(local.level().dimension());
        this.local = local;
    }

    public void addEntity(AbstractClientPlayer player) {
        players.put(player.getUUID(), player);
    }

    // One client player per player in the local player's level, positioned as on the server.
    @Override
    public List<AbstractClientPlayer> players() {
        // A new list each call, while Minecraft returns its live player list.
        List<AbstractClientPlayer> list = new ArrayList<>();
        for (ServerPlayer sp : local.serverLevel().players()) {
            AbstractClientPlayer p = players.computeIfAbsent(sp.getUUID(), id -> new RemotePlayer(this, sp.getGameProfile()));
            p.moveTo(sp.getX(), sp.getY(), sp.getZ(), sp.getYRot(), sp.getXRot());
            list.add(p);
        }
        return list;
    }
}
