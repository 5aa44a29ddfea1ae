// Stand-in for Minecraft's MobEffectInstance: an effect with duration and amplifier so that PvP Loadout runs without the game.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private int duration;
    private final int amplifier;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier);
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    // One tick passes; false once the effect has run out (-1 lasts forever).
    public boolean tick() {
        if (duration > 0) duration--;
        return duration != 0;
    }

    @Override
    public String toString() {
        return effect.value() + " x" + (amplifier + 1) + ", " + duration;
    }
}
