/*
 * NeoForge event handler. When the duel config flag disable_pvp_outside_duel is on, it cancels
 * damage that one server player deals to another, whether by a direct hit or through a projectile
 * the attacker owns, unless DuelManager reports that both players are in the same duel.
 */
package jp.eldetix;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** When enabled in the duel config, cancels player-vs-player damage between players not in the same duel. */
public final class PvpProtection {
    private PvpProtection() {
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!DuelConfig.bool("disable_pvp_outside_duel")) return;
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        ServerPlayer attacker = playerAttacker(event.getSource().getEntity());
        // The causing entity is checked first; the direct entity is used only when the cause is
        // not a player.
        if (attacker == null) attacker = playerAttacker(event.getSource().getDirectEntity());
        // Damage a player deals to themselves is never cancelled.
        if (attacker == null || attacker.getUUID().equals(victim.getUUID())) return;
        if (!DuelManager.isSameDuel(attacker, victim)) event.setCanceled(true);
    }

    private static ServerPlayer playerAttacker(Entity entity) {
        if (entity instanceof ServerPlayer player) return player;
        if (entity instanceof Projectile projectile
                && projectile.getOwner() instanceof ServerPlayer player) return player;
        return null;
    }
}
