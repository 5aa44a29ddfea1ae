// Stand-in for Minecraft's ServerLevel: a server dimension holding entities so that PvP Loadout runs without the game.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Entity getEntity(UUID id) {
        return entities.get(id);
    }

    public boolean addFreshEntity(Entity entity) {
        // Posts no EntityJoinLevelEvent, which NeoForge fires when the game adds an entity to a
        // level.
        if (entity.isRemoved() || entities.containsKey(entity.getUUID())) return false;
        entity.setLevel(this);
        entities.put(entity.getUUID(), entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getUUID(), entity);
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities.values());
    }

    // Entities (other than except) whose position lies inside the box and that pass the filter.
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities.values())
            if (e != except && box.contains(e.getX(), e.getY(), e.getZ()) && filter.test(e)) found.add(e);
        return found;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> list = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof ServerPlayer p) list.add(p);
        return list;
    }

    public LevelChunk getChunk(int x, int z) {
        return new LevelChunk(x, z);
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance();
    }

    public void tick() {
        for (Entity e : getAllEntities()) if (!e.isRemoved()) e.tick();
    }
}
