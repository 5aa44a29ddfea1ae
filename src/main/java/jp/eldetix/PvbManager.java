/*
 * Runs player-versus-boss fights on configured stages, driven by server ticks, player deaths and
 * logouts. start either opens a new Session for a stage or adds the player to the one already
 * running there, if it is the same boss, co-op is enabled and there is room. SESSIONS maps each
 * player to their session and ACTIVE maps each stage key to the session using it; addPlayer,
 * removePlayer and finish keep both maps in step. A new session captures the stage, may paste a
 * structure, and spawns or later adopts the boss, then counts down, fights and ends through
 * finish, which restores online participants, discards the boss and restores the stage.
 */
package jp.eldetix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class PvbManager {
    /**
     * Maps a player UUID to their session. Entries are only ever removed with remove(key, value),
     * so an old session cannot drop a mapping that points at a newer one.
     */
    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();
    // One session per stage location.
    private static final Map<String, Session> ACTIVE = new ConcurrentHashMap<>();

    private PvbManager() {}

    /**
     * A player counts as busy from the moment a session maps them, through the countdown and the
     * end delay, until they are unmapped.
     */
    public static boolean isBusy(ServerPlayer player) { return SESSIONS.containsKey(player.getUUID()); }

    /**
     * Reports zero when the stage is free, when its session has finished, or when the stage is
     * held by a different boss that builds the same stage key.
     */
    public static int participantCount(PvbConfig.Boss boss) {
        Session s = ACTIVE.get(stageKey(boss));
        return s == null || s.finished || !s.boss.id().equals(boss.id()) ? 0 : s.participants.size();
    }

    public static boolean isStageActive(PvbConfig.Boss boss) {
        Session s = ACTIVE.get(stageKey(boss));
        return s != null && !s.finished && s.boss.id().equals(boss.id());
    }

    /**
     * Values of 1 or less fall back to 4 and larger values are capped at 32. For example, 0 or 1
     * gives 4, 6 gives 6 and 50 gives 32.
     */
    public static int maxPlayers(PvbConfig.Boss boss) {
        int configured = PvbConfig.integer(boss, "max_players");
        return configured <= 1 ? 4 : Math.min(32, configured);
    }

    public static boolean coOpEnabled(PvbConfig.Boss boss) {
        return PvbConfig.bool(boss, "co_op_enabled");
    }

    /**
     * Checks run in order: config enabled, boss registered, DuelManager not reporting the player
     * busy, ready kit, all skill slots chosen, resolvable entity type, loadable dimension. The
     * first failure sends a chat message and returns false.
     */
    public static boolean start(ServerPlayer player, String bossId) {
        if (!PvbConfig.enabled()) { DuelManager.msg(player, "PvBステージが未設定です。config/eldetix-pvb.txt のステージを設定して enabled=true にしてください。"); return false; }
        var boss = PvbConfig.get(bossId);
        if (boss == null) { DuelManager.msg(player, "そのボスは登録されていません: " + bossId); return false; }
        if (DuelManager.isBusy(player)) {
            DuelManager.msg(player, "すでにPvPまたはPvBの最中です。/pvb cancel か /duel cancel で終了できます。");
            return false;
        }
        KitConfig.Kit kit = KitConfig.getSelected(player.getUUID());
        if (kit == null || !kit.isReady()) { DuelManager.msg(player, "先に /loadout からKitを設定してください。"); return false; }
        if (!SkillConfig.isComplete(player.getUUID(), kit.id())) { DuelManager.msg(player, "7枠すべてスキルを選択してからPvBを開始してください。"); return false; }
        Optional<EntityType<?>> type = EntityType.byString(boss.entity());
        if (type.isEmpty()) { DuelManager.msg(player, "ボスのエンティティが見つかりません: " + boss.entity()); return false; }
        ServerLevel level = stageLevel(player.server, boss);
        if (level == null) { DuelManager.msg(player, "ボスのステージのディメンション設定が不正です: " + PvbConfig.string(boss, "dimension")); return false; }

        String key = stageKey(boss);
        Session active = ACTIVE.get(key);
        // An existing session on this stage key is joined, never replaced. Joining needs the same
        // boss, co-op enabled and fewer participants than maxPlayers.
        if (active != null) {
            if (!active.boss.id().equals(boss.id())) {
                DuelManager.msg(player, "このPvBステージは別のボス戦で使用中です。");
                return false;
            }
            if (!PvbConfig.bool(boss, "co_op_enabled")) {
                DuelManager.msg(player, "このPvBボスは協力戦が無効です。");
                return false;
            }
            if (active.participants.size() >= maxPlayers(boss)) {
                DuelManager.msg(player, "このPvBは参加人数上限に達しています。");
                return false;
            }
            // addPlayer also refuses a finished session or a player already listed, so those cases
            // end here with a generic failure message.
            if (!active.addPlayer(player, kit)) { DuelManager.msg(player, "PvBへの参加に失敗しました。"); return false; }
            DuelManager.msg(player, "PvB協力戦に参加しました: " + boss.name() + "。");
            // Tell the other participants who joined.
            for (Participant q : active.participants) {
                // Offline participants and the joiner are skipped; the joiner has already had
                // their own message.
                ServerPlayer qp = player.server.getPlayerList().getPlayer(q.id);
                if (qp != null && !qp.getUUID().equals(player.getUUID())) {
                    DuelManager.msg(qp, player.getGameProfile().getName() + " がPvBに参加しました。");
                }
            }
            return true;
        }

        // The session is registered in both maps before prepare runs. If prepare fails, finish can
        // then drop the ACTIVE entry and restore any stage snapshot already taken.
        Session s = new Session(player, kit, boss, type.get(), level, key, player.server.getTickCount());
        SESSIONS.put(player.getUUID(), s); ACTIVE.put(key, s);
        if (!s.prepare()) {
            String failed = "ボスを出現させられませんでした。entity=" + boss.entity() + " は生き物ではないか、生成に失敗しました。";
            finish(player.server, s, failed);
            // The starter is not a participant yet, so finish neither tells nor frees them.
            SESSIONS.remove(player.getUUID(), s); DuelManager.msg(player, failed);
            return false;
        }
        DuelManager.msg(player, "PvB準備開始: " + boss.name() + "。ステージへ移動します。/pvb start " + bossId + " で他のプレイヤーも参加できます。");
        return true;
    }

    /**
     * Any participant, not only the starter, ends the whole session for everyone in it.
     */
    public static boolean cancel(ServerPlayer player) {
        Session s = SESSIONS.get(player.getUUID());
        if (s == null) { DuelManager.msg(player, "キャンセルできるPvBはありません。"); return false; }
        finish(player.server, s, "PvBをキャンセルしました。"); return true;
    }

    /**
     * The key is built from the configured text, not from parsed numbers. Bosses whose dimension
     * and player coordinates read the same share one stage, while "10" and "10.0" give different
     * keys.
     */
    private static String stageKey(PvbConfig.Boss b) {
        return PvbConfig.string(b, "dimension") + "|" + PvbConfig.string(b, "player_x") + "," + PvbConfig.string(b, "player_y") + "," + PvbConfig.string(b, "player_z");
    }

    /**
     * A blank dimension means the overworld. An id that cannot be parsed, or a dimension the
     * server has no level for, yields null.
     */
    private static ServerLevel stageLevel(MinecraftServer server, PvbConfig.Boss boss) {
        String dim = PvbConfig.string(boss, "dimension");
        ResourceLocation id = ResourceLocation.tryParse(dim.isBlank() ? "minecraft:overworld" : dim);
        return id == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
    }

    @SubscribeEvent
    public static void serverTick(ServerTickEvent.Post event) {
        // Iterates over a copy because tick can call finish, which removes the session from
        // ACTIVE.
        for (Session s : new ArrayList<>(ACTIVE.values())) s.tick(event.getServer());
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer loser)) return;
        Session s = SESSIONS.get(loser.getUUID());
        // Only deaths during a running fight count; the countdown and the end delay are ignored.
        if (s == null || !s.started || s.finished || s.endAtTick >= 0) return;
        Participant p = s.participant(loser.getUUID());
        if (p == null || p.defeated) return;
        // Cancel the death and mark the participant as defeated; the fight ends once nobody is left.
        event.setCanceled(true);
        // Defeated players stay listed in the session and are made invulnerable, so finish still
        // restores their snapshot at the end.
        loser.setHealth(1.0f);
        loser.server.execute(() -> {
            p.defeated = true;
            loser.setInvulnerable(true);
            DuelManager.msg(loser, "PvBで倒されました。残りのメンバーを待っています。");
            if (s.activeParticipants() == 0) finish(loser.server, s, "全員が倒されたためPvB終了。");
        });
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Session s = SESSIONS.get(player.getUUID());
        if (s == null) return;
        // Restore the player and take them out of the session; when nobody is left, end it.
        Participant p = s.participant(player.getUUID());
        // A leaving player is restored here because finish only restores participants who are
        // still listed and online.
        if (p != null) { SkillConfig.removeSelected(player, p.kit.id()); p.snapshot.restore(player); }
        s.removePlayer(player.getUUID());
        // finish with nobody left still discards the boss and restores the stage.
        if (s.participants.isEmpty()) finish(player.server, s, "全員退出したためPvBを終了しました。");
    }

    /**
     * A second call returns at once, so the tick, death, logout, cancel and failed-start paths may
     * all reach this for the same session.
     */
    private static void finish(MinecraftServer server, Session s, String message) {
        if (s.finished) return;
        s.finished = true;
        // Loops over a copy of the list. Offline participants get no restore here but are still
        // unmapped from SESSIONS.
        for (Participant p : new ArrayList<>(s.participants)) {
            ServerPlayer player = server.getPlayerList().getPlayer(p.id);
            if (player != null) {
                SkillConfig.removeSelected(player, p.kit.id());
                DuelManager.clearTitle(player);
                p.snapshot.restore(player);
                DuelManager.msg(player, message);
            }
            SESSIONS.remove(p.id, s);
        }
        // A spawned boss and an adopted external boss are both discarded, as long as the stage
        // level still returns the boss by its UUID.
        if (s.bossId != null) {
            Entity boss = s.stageLevel.getEntity(s.bossId);
            if (boss != null) boss.discard();
        }
        // The stage guard receives the number of ticks since the session opened.
        if (s.stage != null) s.stage.restore(server.getTickCount() - s.startTick);
        // The removal is conditional, so the key is left alone if another session already maps it.
        ACTIVE.remove(s.stageKey, s);
    }

    /**
     * Holds one player's place in a session. The snapshot is taken when addPlayer builds the
     * Participant, before it teleports and equips the player, so a restore returns them to their
     * state from before they joined.
     */
    static final class Participant {
        final UUID id; final DuelManager.Snapshot snapshot; final KitConfig.Kit kit; boolean defeated;
        Participant(ServerPlayer player, KitConfig.Kit kit) { this.id = player.getUUID(); this.snapshot = new DuelManager.Snapshot(player); this.kit = kit; }
    }

    /**
     * Holds the state of one fight on one stage. Its flags advance in order: started at the end of
     * the countdown, endAtTick once the boss is down (-1 until then), and finished by finish.
     * bossFound and waitNotified are only checked when spawnBoss is false.
     */
    static final class Session {
        final List<Participant> participants = new ArrayList<>();
        final UUID ownerId; final KitConfig.Kit kit; final PvbConfig.Boss boss; final EntityType<?> type; final ServerLevel stageLevel;
        final String stageKey; final long startTick; StageGuard.Snapshot stage; UUID bossId; final boolean spawnBoss;
        /**
         * fightTick records the tick the countdown ended, and the match timeout is measured from
         * it.
         */
        boolean bossFound, waitNotified, started, finished; long fightTick; long endAtTick = -1;
        Session(ServerPlayer player, KitConfig.Kit kit, PvbConfig.Boss boss, EntityType<?> type, ServerLevel level, String stageKey, long tick) {
            this.ownerId = player.getUUID();
            this.kit = kit; this.boss = boss; this.type = type; this.stageLevel = level; this.stageKey = stageKey; this.startTick = tick;
            // Absent / "true" spawns the boss; only an explicit "false" opts out, for a stage
            // that already contains its own boss.
            this.spawnBoss = !"false".equalsIgnoreCase(PvbConfig.string(boss, "spawn_boss").trim());
        }

        /**
         * Searches in join order and returns null when the player is not listed.
         */
        Participant participant(UUID id) { for (Participant p : participants) if (p.id.equals(id)) return p; return null; }
        /**
         * Counts every listed player not marked defeated, whether online or not.
         */
        int activeParticipants() { int n = 0; for (Participant p : participants) if (!p.defeated) n++; return n; }

        boolean prepare() {
            // The guard captures the stage before the structure is pasted, so a restore returns
            // the stage to its state from before the fight.
            String structure = PvbConfig.string(boss, "structure").trim();
            if (!structure.isEmpty()) { preloadStageChunks(); }
            stage = StageGuard.capture(stageLevel, StageGuard.region(k -> PvbConfig.integer(boss, k)), PvbConfig.bool(boss, "stage_restore_entities"), PvbConfig.bool(boss, "stage_restore_blocks"), (long) PvbConfig.number(boss, "stage_restore_max_volume"));
            if (!structure.isEmpty()) { placeStructure(structure); }

            // When spawnBoss is false, no entity is created here; tick looks for the boss later.
            if (spawnBoss) {
                Entity entity = type.create(stageLevel);
                // Fails if the type cannot be created or is not living, and discards any
                // non-living entity that was made.
                if (!(entity instanceof LivingEntity living)) { if (entity != null) entity.discard(); return false; }
                living.moveTo(PvbConfig.number(boss, "boss_x"), PvbConfig.number(boss, "boss_y"), PvbConfig.number(boss, "boss_z"), (float) PvbConfig.number(boss, "boss_yaw"), (float) PvbConfig.number(boss, "boss_pitch"));
                // The boss is spawned as if by a command, made persistent and given no AI, so it
                // stands still until the countdown ends.
                if (living instanceof Mob mob) { mob.finalizeSpawn(stageLevel, stageLevel.getCurrentDifficultyAt(living.blockPosition()), MobSpawnType.COMMAND, null); mob.setPersistenceRequired(); mob.setNoAi(true); }
                // A health value of zero or less keeps the entity's own maximum health.
                if (boss.health() > 0 && living.getAttribute(Attributes.MAX_HEALTH) != null) { living.getAttribute(Attributes.MAX_HEALTH).setBaseValue(boss.health()); living.setHealth((float) boss.health()); }
                living.setInvulnerable(true);
                if (!stageLevel.addFreshEntity(living)) return false;
                bossId = living.getUUID(); bossFound = true;
            }
            // The owner joins last, once the stage is ready. If they went offline or their skills
            // are no longer complete, prepare fails and start undoes the session.
            ServerPlayer first = stageLevel.getServer().getPlayerList().getPlayer(ownerId);
            if (first == null) return false;
            if (!addPlayer(first, kit)) return false;
            return true;
        }

        boolean addPlayer(ServerPlayer player, KitConfig.Kit playerKit) {
            // Rejects a finished session, a duplicate player or incomplete skill slots before
            // anything about the player is changed.
            if (finished || participant(player.getUUID()) != null) return false;
            if (!SkillConfig.isComplete(player.getUUID(), playerKit.id())) return false;
            Participant p = new Participant(player, playerKit);
            participants.add(p);
            SESSIONS.put(player.getUUID(), this);
            // The participant's zero-based join index chooses their spawn offset.
            int index = participants.size() - 1;
            teleportParticipant(player, index);
            KitManager.prepareForMatch(player, playerKit);
            SkillConfig.applySelected(player, playerKit.id());
            giveItems(player);
            // Players who join during the countdown stay invulnerable until tick starts the fight.
            // Players who join after the start are vulnerable at once.
            player.setInvulnerable(true);
            if (started) {
                player.setInvulnerable(false);
                if (bossId != null) {
                    Entity e = stageLevel.getEntity(bossId);
                    // An immobile boss is not pointed at players joining mid-fight.
                    if (e instanceof Mob mob && !boss.immobile()) mob.setTarget(player);
                }
            }
            return true;
        }

        /**
         * Only drops the participant and their mapping; restoring the player is left to the
         * caller.
         */
        void removePlayer(UUID id) {
            Participant p = participant(id);
            if (p == null) return;
            participants.remove(p);
            SESSIONS.remove(id, this);
        }

        /**
         * Blank or non-integer text gives the fallback; for example, both "12.5" and "abc" yield
         * it.
         */
        private int intOr(String key, int fallback) {
            String v = PvbConfig.string(boss, key).trim();
            if (v.isEmpty()) return fallback;
            try { return Integer.parseInt(v); } catch (NumberFormatException e) { return fallback; }
        }
        /**
         * Defaults to the boss position rounded down, so boss_x -3.5 gives -4.
         */
        private int structureX() { return intOr("structure_x", (int) Math.floor(PvbConfig.number(boss, "boss_x"))); }
        private int structureY() { return intOr("structure_y", (int) Math.floor(PvbConfig.number(boss, "boss_y"))); }
        private int structureZ() { return intOr("structure_z", (int) Math.floor(PvbConfig.number(boss, "boss_z"))); }

        // Participants after the first alternate right and left of the spawn point along x.
        private void teleportParticipant(ServerPlayer player, int index) {
            // Spacing below 0.5 is raised to 0.5. With spacing 2, indexes 0 to 4 land at x offsets
            // 0, +2, -2, +4 and -4, and z is never offset.
            double spacing = Math.max(0.5, PvbConfig.number(boss, "co_op_spawn_spacing"));
            double ox = 0, oz = 0;
            if (index > 0) {
                int ring = (index + 1) / 2;
                ox = (index % 2 == 1 ? 1 : -1) * ring * spacing;
            }
            player.teleportTo(stageLevel, PvbConfig.number(boss, "player_x") + ox, PvbConfig.number(boss, "player_y"), PvbConfig.number(boss, "player_z") + oz, (float) PvbConfig.number(boss, "player_yaw"), (float) PvbConfig.number(boss, "player_pitch"));
        }

        /** Load the chunks around the structure position before the structure is pasted.
         *  The radius is clamped to 0..8 chunks. */
        private void preloadStageChunks() {
            // The default radius of 4 loads a 9 by 9 square, which is 81 chunks.
            int radius = Math.max(0, Math.min(8, intOr("structure_load_radius", 4)));
            // Shifting by 4 turns block coordinates into chunk coordinates and rounds toward
            // negative infinity, so block x -1 is in chunk -1.
            int cx = structureX() >> 4, cz = structureZ() >> 4;
            for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) stageLevel.getChunk(cx + dx, cz + dz);
        }

        /** Paste the stage structure via the /place structure command, run as the
         *  starting player with permission level 4. */
        private void placeStructure(String structure) {
            String command = "place structure " + structure + " " + structureX() + " " + structureY() + " " + structureZ();
            try {
                ServerPlayer source = stageLevel.getServer().getPlayerList().getPlayer(ownerId);
                // Nothing is placed when the owner is offline. The source is moved to the stage
                // level so the coordinates refer to that dimension.
                if (source != null) source.server.getCommands().performPrefixedCommand(source.createCommandSourceStack().withLevel(stageLevel).withPermission(4), command);
            } catch (Exception e) {
                System.err.println("[PvP Loadout] PvB structure placement failed (" + command + "): " + e);
            }
        }

        /** Grant the boss's give_items to a participant. Best-effort: a bad id or a full
         *  inventory degrades to a chat note rather than failing the fight. */
        private void giveItems(ServerPlayer player) {
            String raw = PvbConfig.string(boss, "give_items").trim();
            if (raw.isEmpty()) return;
            // Entries are comma separated, each as id or id*count. For example,
            // "minecraft:arrow*100, minecraft:bread" gives 100 arrows and one bread.
            for (String part : raw.split(",")) {
                String spec = part.trim();
                if (spec.isEmpty()) continue;
                String idPart = spec; int count = 1;
                int star = spec.lastIndexOf('*');
                // A star at index 0 does not count as a separator. A count that fails to parse
                // stays 1, and counts below 1 become 1.
                if (star > 0) { idPart = spec.substring(0, star).trim(); try { count = Math.max(1, Integer.parseInt(spec.substring(star + 1).trim())); } catch (NumberFormatException ignored) {} }
                ResourceLocation id = ResourceLocation.tryParse(idPart);
                Optional<Item> item = id == null ? Optional.empty() : BuiltInRegistries.ITEM.getOptional(id);
                if (item.isEmpty() || item.get() == Items.AIR) { DuelManager.msg(player, "give_items のアイテムが見つかりません: " + idPart); continue; }
                // Each entry's total is capped at 2304 and handed out in stacks no larger than the
                // item's default maximum. For example, 100 arrows go out as 64 and then 36.
                int left = Math.min(count, 2304);
                while (left > 0) {
                    ItemStack stack = new ItemStack(item.get(), Math.min(left, Math.max(1, item.get().getDefaultMaxStackSize())));
                    left -= stack.getCount();
                    // A failed add stops only this entry; later entries are still tried.
                    if (!player.getInventory().add(stack)) { DuelManager.msg(player, "インベントリがいっぱいで渡せませんでした: " + idPart); break; }
                }
            }
        }

        /** Search region for an externally summoned copy of the boss type. The configured region
         *  is used, otherwise a radius around the configured boss position. */
        private AABB searchBox() {
            StageGuard.Region region = StageGuard.region(k -> PvbConfig.integer(boss, k));
            if (region.isSet()) return region.aabb();
            // The radius is at least 8 and defaults to 96, giving a cube centred on the configured
            // boss position.
            int r = Math.max(8, intOr("boss_search_radius", 96));
            double x = PvbConfig.number(boss, "boss_x"), y = PvbConfig.number(boss, "boss_y"), z = PvbConfig.number(boss, "boss_z");
            return new AABB(x - r, y - r, z - r, x + r, y + r, z + r);
        }

        /** Living copy of the boss type in the search region that is closest to the configured
         *  boss position, or null if there is none. */
        private LivingEntity findBoss() {
            // Matches by exact entity type and skips entities that are not alive.
            List<Entity> found = stageLevel.getEntities((Entity) null, searchBox(), e -> e.getType() == type && e.isAlive() && e instanceof LivingEntity);
            double bx = PvbConfig.number(boss, "boss_x"), by = PvbConfig.number(boss, "boss_y"), bz = PvbConfig.number(boss, "boss_z");
            LivingEntity best = null; double bestDist = Double.MAX_VALUE;
            // Squared distances are enough to pick the nearest entity.
            for (Entity e : found) { double d = e.distanceToSqr(bx, by, bz); if (d < bestDist) { bestDist = d; best = (LivingEntity) e; } }
            return best;
        }

        /** Adopt a boss found externally: track it, scale HP, make it persistent, and keep it
         *  frozen and invulnerable until the fight starts. */
        private void adopt(LivingEntity living) {
            bossId = living.getUUID(); bossFound = true;
            if (boss.health() > 0 && living.getAttribute(Attributes.MAX_HEALTH) != null) { living.getAttribute(Attributes.MAX_HEALTH).setBaseValue(boss.health()); living.setHealth((float) boss.health()); }
            // Before the fight the adopted boss is frozen. After the start, AI is turned off only
            // for an immobile boss and is otherwise left as found.
            if (living instanceof Mob mob) { mob.setPersistenceRequired(); if (!started) mob.setNoAi(true); else if (boss.immobile()) mob.setNoAi(true); }
            // After the start, the boss keeps whatever invulnerability it already had.
            if (!started) living.setInvulnerable(true);
        }

        /**
         * Runs once per server tick for each active session. The countdown phase lasts until
         * started is set; after that, the end delay, total defeat, boss death and timeout are
         * checked in that order.
         */
        void tick(MinecraftServer server) {
            if (finished) return;
            long now = server.getTickCount(), elapsed = now - startTick;
            // The countdown is at least one second.
            int countdown = Math.max(1, PvbConfig.integer(boss, "countdown_seconds"));
            // External-spawn: look for the boss every 10 ticks until found.
            if (!spawnBoss && !bossFound && elapsed % 10L == 0) {
                // The search keeps running after the fight starts if the boss has still not
                // appeared.
                LivingEntity found = findBoss();
                if (found != null) adopt(found);
            }
            Entity bossEntity = bossId == null ? null : stageLevel.getEntity(bossId);
            if (!started) {
                // With a countdown of 5, titles show 5, 4, 3, 2 and 1 at elapsed ticks 0, 20, 40,
                // 60 and 80. The fight starts at tick 100, where remaining is 0 and no number is
                // shown.
                int remaining = countdown - (int) (elapsed / 20L);
                if (remaining > 0 && elapsed % 20L == 0) for (Participant p : participants) { ServerPlayer player = server.getPlayerList().getPlayer(p.id); if (player != null && !p.defeated) DuelManager.showTitle(player, Integer.toString(remaining), 18); }
                if (elapsed >= countdown * 20L) {
                    started = true; fightTick = now;
                    for (Participant p : participants) { ServerPlayer player = server.getPlayerList().getPlayer(p.id); if (player != null && !p.defeated) player.setInvulnerable(false); }
                    if (bossEntity != null) {
                        bossEntity.setInvulnerable(false);
                        if (bossEntity instanceof Mob mob) {
                            // The boss gets its AI back unless it is immobile, and a mobile boss
                            // targets the earliest undefeated participant who is online.
                            mob.setNoAi(boss.immobile());
                            if (!boss.immobile()) {
                                ServerPlayer first = firstAlive(server);
                                if (first != null) mob.setTarget(first);
                            }
                        }
                    }
                    for (Participant p : participants) { ServerPlayer player = server.getPlayerList().getPlayer(p.id); if (player != null) DuelManager.showTitle(player, "FIGHT!", 20); }
                }
                // The fight checks begin on the following tick.
                return;
            }
            // Once the boss is down, only the end delay is watched. Player deaths are no longer
            // handled because death returns early once endAtTick is set.
            if (endAtTick >= 0) { if (now >= endAtTick) finish(server, this, "PvB終了。元の状態へ復元しました。"); return; }
            if (activeParticipants() == 0) { finish(server, this, "全員が倒されたためPvB終了。"); return; }
            boolean down;
            if (!spawnBoss && !bossFound) {
                // External boss not located yet — keep waiting.
                down = false;
                if (!waitNotified) { waitNotified = true; for (Participant p : participants) { ServerPlayer player = server.getPlayerList().getPlayer(p.id); if (player != null) DuelManager.msg(player, "ボスの出現を待っています。召喚アイテムなどで呼び出してください。"); } }
            } else {
                // The boss counts as down when the level no longer returns it by UUID, when it is
                // no longer alive, or when it is dying.
                down = bossEntity == null || !bossEntity.isAlive() || bossEntity instanceof LivingEntity le && le.isDeadOrDying();
            }
            if (down) {
                // A delay of 0 or less ends the session on the next tick. A delay of 3 seconds at
                // tick 1000 sets endAtTick to 1060.
                endAtTick = now + Math.max(0, PvbConfig.integer(boss, "boss_death_delay_seconds")) * 20L;
                // Players are made invulnerable so nobody can be defeated during the end delay.
                for (Participant p : participants) { ServerPlayer player = server.getPlayerList().getPlayer(p.id); if (player != null) { player.setInvulnerable(true); DuelManager.showTitle(player, "VICTORY!", 50); DuelManager.msg(player, boss.name() + " を倒しました！"); } }
            } else if (!PvbConfig.isInfinity(boss, "match_timeout_seconds") && now - fightTick >= PvbConfig.timeoutSeconds(boss, "match_timeout_seconds") * 20L) {
                finish(server, this, "時間切れ。ボスを倒せませんでした。");
            }
        }

        private ServerPlayer firstAlive(MinecraftServer server) {
            // Join order decides, so the earliest undefeated participant who is online is
            // returned.
            for (Participant p : participants) if (!p.defeated) { ServerPlayer x = server.getPlayerList().getPlayer(p.id); if (x != null) return x; }
            return null;
        }
    }
}
