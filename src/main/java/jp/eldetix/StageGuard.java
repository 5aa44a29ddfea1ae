/*
 * Records a cuboid stage region before a fight and puts it back afterwards. capture stores the
 * UUIDs of entities inside the box and, if asked and under the volume cap, every block state.
 * restore later discards newly arrived non-player entities and resets any block whose state
 * changed. capture returns null when there is nothing to record, so callers must check before
 * calling restore.
 */
package jp.eldetix;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Remembers a stage region before a fight and puts it back afterwards (the stage_* config keys). */
public final class StageGuard {
    private StageGuard() {
    }

    /**
     * Reads the six stage corner keys through the given reader. A result that is all zero counts
     * as unset.
     */
    public static Region region(ToIntFunction<String> reader) {
        return new Region(reader.applyAsInt("stage_x1"), reader.applyAsInt("stage_y1"), reader.applyAsInt("stage_z1"),
                reader.applyAsInt("stage_x2"), reader.applyAsInt("stage_y2"), reader.applyAsInt("stage_z2"));
    }

    public static Snapshot capture(ServerLevel level, Region region, boolean restoreEntities, boolean restoreBlocks,
                                   long maxVolume) {
        // Null when the level or region is missing, the region is all zero, or both restore flags
        // are off.
        if (level == null || region == null || !region.isSet() || (!restoreEntities && !restoreBlocks)) return null;
        Snapshot snapshot = new Snapshot(level, region, restoreEntities);
        for (Entity entity : level.getEntities((Entity) null, region.aabb(), e -> true)) {
            snapshot.entities.add(entity.getUUID());
        }
        if (restoreBlocks) {
            // A maxVolume of zero or less means no cap. Over the cap, blocks stays null, so
            // restore only handles entities. Corners (0,0,0) and (9,4,9) give 10*5*10 = 500
            // blocks.
            if (maxVolume > 0 && region.volume() > maxVolume) {
                System.out.println("[PvP Loadout] Stage block restore skipped: " + region.volume()
                        + " blocks is over stage_restore_max_volume=" + maxVolume);
            } else {
                snapshot.blocks = new HashMap<>();
                // All three loops are inclusive, so the corner blocks are included.
                for (int x = region.minX(); x <= region.maxX(); x++) {
                    for (int y = region.minY(); y <= region.maxY(); y++) {
                        for (int z = region.minZ(); z <= region.maxZ(); z++) {
                            BlockPos pos = new BlockPos(x, y, z);
                            snapshot.blocks.put(pos, level.getBlockState(pos));
                        }
                    }
                }
            }
        }
        return snapshot;
    }

    public record Region(int x1, int y1, int z1, int x2, int y2, int z2) {
        public boolean isSet() {
            // A region counts as unset only when all six coordinates are zero, so a real stage
            // with both corners at the origin cannot be used.
            return x1 != 0 || y1 != 0 || z1 != 0 || x2 != 0 || y2 != 0 || z2 != 0;
        }

        int minX() { return Math.min(x1, x2); }
        int minY() { return Math.min(y1, y2); }
        int minZ() { return Math.min(z1, z2); }
        int maxX() { return Math.max(x1, x2); }
        int maxY() { return Math.max(y1, y2); }
        int maxZ() { return Math.max(z1, z2); }

        long volume() {
            // The first factor is cast to long before multiplying, so large regions do not
            // overflow int. Each extent adds 1 because the bounds are inclusive.
            return (long) (maxX() - minX() + 1) * (maxY() - minY() + 1) * (maxZ() - minZ() + 1);
        }

        public AABB aabb() {
            // The maximums add 1 so that the box covers the whole far blocks, not just their lower
            // corners.
            return new AABB(minX(), minY(), minZ(), maxX() + 1, maxY() + 1, maxZ() + 1);
        }
    }

    public static final class Snapshot {
        private final ServerLevel level;
        private final Region region;
        private final boolean restoreEntities;
        private final Set<UUID> entities = new HashSet<>();
        /**
         * Null when block restore was not requested or was skipped for size.
         */
        private Map<BlockPos, BlockState> blocks;

        private Snapshot(ServerLevel level, Region region, boolean restoreEntities) {
            this.level = level;
            this.region = region;
            this.restoreEntities = restoreEntities;
        }

        /** Removes what appeared during the fight (at most elapsedTicks old) and puts changed blocks back. */
        public void restore(long elapsedTicks) {
            if (restoreEntities) {
                for (Entity entity : level.getEntities((Entity) null, region.aabb(),
                        e -> !(e instanceof Player) && !entities.contains(e.getUUID()) && e.tickCount <= elapsedTicks)) {
                    entity.discard();
                }
            }
            if (blocks != null) {
                blocks.forEach((pos, state) -> {
                    // Only blocks whose state differs are rewritten, with flag 3 for updates and
                    // client sync.
                    if (!level.getBlockState(pos).equals(state)) level.setBlock(pos, state, 3);
                });
            }
        }
    }
}
