// Stand-in for Minecraft's EntityType: a few vanilla entity types so that PvP Loadout runs without the game.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    private static final Map<ResourceLocation, EntityType<?>> BY_ID = new LinkedHashMap<>();
    public static final EntityType<Mob> ZOMBIE = register("zombie", Mob::new);
    public static final EntityType<Mob> SKELETON = register("skeleton", Mob::new);
    public static final EntityType<Arrow> ARROW = register("arrow", Arrow::new);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new);
    public static final EntityType<Player> PLAYER = register("player", null);

    private final ResourceLocation id;
    private final EntityFactory<T> factory;

    private EntityType(ResourceLocation id, EntityFactory<T> factory) {
        this.id = id;
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String path, EntityFactory<T> factory) {
        EntityType<T> type = new EntityType<>(ResourceLocation.fromNamespaceAndPath("minecraft", path), factory);
        BY_ID.put(type.id, type);
        return type;
    }

    /**
     * Only the five types registered here resolve; any other vanilla entity id gives empty, unlike
     * Minecraft, which looks it up in the full entity type registry.
     */
    public static Optional<EntityType<?>> byString(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        return key == null ? Optional.empty() : Optional.ofNullable(BY_ID.get(key));
    }

    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public String getDescriptionId() {
        return "entity." + id.getNamespace() + "." + id.getPath();
    }

    @Override
    public String toString() {
        return id.toString();
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
