package jp.eldetix;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Hunger counterpart of PvpProtection: outside an active duel a player's food level stays full. */
public final class FoodGuard {
    private FoodGuard() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Post runs after the player's own tick, so any hunger drained during that tick is reset
        // to the full 20.
        if (event.getEntity() instanceof ServerPlayer player && !DuelManager.isInActiveDuel(player)) {
            player.getFoodData().setFoodLevel(20);
        }
    }
}
