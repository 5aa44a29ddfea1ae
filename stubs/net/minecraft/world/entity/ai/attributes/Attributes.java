// Stand-in for Minecraft's Attributes: the max health attribute so that PvP Loadout runs without the game.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = Holder.direct(new Attribute("attribute.name.generic.max_health", 20));

    private Attributes() {
    }
}
