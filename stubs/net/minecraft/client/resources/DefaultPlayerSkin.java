// Stand-in for Minecraft's DefaultPlayerSkin: the built-in skin picked from a player's UUID so that PvP Loadout runs without the game.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public final class DefaultPlayerSkin {
    private DefaultPlayerSkin() {
    }

    public static PlayerSkin get(UUID id) {
        // Only Steve or Alex here; Minecraft picks among more default skins.
        String skin = (id.hashCode() & 1) == 0 ? "wide/steve" : "slim/alex";
        return new PlayerSkin(ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/" + skin + ".png"));
    }
}
