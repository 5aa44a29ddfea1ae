// Stand-in for Epic Fight's EpicFightCapabilities: one patch per player so that PvP Loadout runs without the game.
package yesman.epicfight.world.capabilities;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public final class EpicFightCapabilities {
    private static final Map<ServerPlayer, ServerPlayerPatch> PATCHES = new WeakHashMap<>();

    private EpicFightCapabilities() {
    }

    public static PlayerPatch<?> getPlayerPatch(ServerPlayer player) {
        return getServerPlayerPatch(player);
    }

    public static ServerPlayerPatch getServerPlayerPatch(ServerPlayer player) {
        // Creates a patch on first lookup, unlike Epic Fight, which attaches it as a capability.
        return player == null ? null : PATCHES.computeIfAbsent(player, ServerPlayerPatch::new);
    }
}
