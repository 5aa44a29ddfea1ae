// Stand-in for Minecraft's SoundEvents: the sounds PvP Loadout plays, so it runs without the game.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final Holder<SoundEvent> UI_BUTTON_CLICK =
            Holder.direct(new SoundEvent(ResourceLocation.fromNamespaceAndPath("minecraft", "ui.button.click")));

    private SoundEvents() {
    }
}
