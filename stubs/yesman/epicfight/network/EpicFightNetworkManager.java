// Stand-in for Epic Fight's EpicFightNetworkManager: records the sync packets sent so that PvP Loadout runs without the game.
package yesman.epicfight.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import yesman.epicfight.network.server.SPSkillSyncPacket;

public final class EpicFightNetworkManager {
    public static final List<Sent> SENT = new ArrayList<>();

    public record Sent(SPSkillSyncPacket packet, ServerPlayer target, boolean toTrackers) {
    }

    private EpicFightNetworkManager() {
    }

    /**
     * Packets are only recorded in SENT here; Epic Fight sends them to the player.
     */
    public static void sendToPlayer(SPSkillSyncPacket packet, ServerPlayer player) {
        SENT.add(new Sent(packet, player, false));
    }

    public static void sendToAllPlayerTrackingThisEntity(SPSkillSyncPacket packet, ServerPlayer entity) {
        SENT.add(new Sent(packet, entity, true));
    }
}
