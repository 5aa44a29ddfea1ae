// Stand-in for Minecraft's MobEffects: a few vanilla status effects so that PvP Loadout runs without the game.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = Holder.direct(new MobEffect("minecraft:speed"));
    public static final Holder<MobEffect> REGENERATION = Holder.direct(new MobEffect("minecraft:regeneration"));
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = Holder.direct(new MobEffect("minecraft:resistance"));
    public static final Holder<MobEffect> FIRE_RESISTANCE = Holder.direct(new MobEffect("minecraft:fire_resistance"));

    private MobEffects() {
    }
}
