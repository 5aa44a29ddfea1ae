/*
 * Runs one-on-one PvP duels, single-player arena tests and spectating of running duels on the
 * server. Four concurrent maps keyed by player UUID hold the state: incoming requests keyed by
 * target, duels stored under both fighters' UUIDs, solo tests and spectators. A request stores a
 * pending entry and sends an invite; accept consumes it and calls start, which picks an arena,
 * registers the session and prepares both fighters. The tick handler expires requests, drives
 * countdowns, timeouts and delayed results, and pushes spectator state. Death, logout and cancel
 * all end sessions through finish or finishSoloTest, which restore player snapshots and roll back
 * the arena.
 */
package jp.eldetix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import jp.eldetix.net.LoadoutNet;
import jp.eldetix.net.LoadoutPayloads;

import net.minecraft.ChatFormatting;
import net.minecraft.ResourceLocationException;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.weaponinnate.WeaponInnateSkill;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Holds only static state and event handlers; the private constructor keeps it from being
 * instantiated.
 */
public final class DuelManager {
    /**
     * Keyed by the target's UUID, so a player has at most one incoming request at a time; the
     * value records the requester and the tick it was created, which serverTick uses for expiry.
     */
    private static final Map<UUID, PendingRequest> PENDING = new ConcurrentHashMap<>();
    /**
     * Each duel is stored twice, once under each fighter's UUID, both pointing at the same
     * DuelSession; loops over the values de-duplicate by identity, and removal uses remove(key,
     * value) so only this session's entries go.
     */
    private static final Map<UUID, DuelSession> SESSIONS = new ConcurrentHashMap<>();
    /**
     * Any entry here marks arena 1 as taken in chooseArena, because solo tests always use arena 1.
     */
    private static final Map<UUID, SoloTestSession> SOLO_TESTS = new ConcurrentHashMap<>();
    /**
     * Keyed by the spectator's UUID; each entry remembers where the spectator was and their game
     * mode so restore can put them back.
     */
    private static final Map<UUID, SpectatorSession> SPECTATORS = new ConcurrentHashMap<>();
    private DuelManager() {}
    /**
     * True from registration until finish, so it also covers the countdown and the result delay.
     */
    public static boolean isInActiveDuel(ServerPlayer player) { return player != null && SESSIONS.containsKey(player.getUUID()); }
    /**
     * Values are copied into an identity set so a duel listed under two keys is reported once;
     * duels still counting down, awaiting their result or finished are skipped, as is any duel
     * with a fighter offline.
     */
    public static List<LoadoutPayloads.SpectatableDuel> getSpectatableDuels(MinecraftServer server) { List<LoadoutPayloads.SpectatableDuel> result = new ArrayList<>(); Set<DuelSession> unique = Collections.newSetFromMap(new IdentityHashMap<>()); unique.addAll(SESSIONS.values()); for (DuelSession duel : unique) { if (duel.finished || !duel.started || duel.resultPending) continue; ServerPlayer a = server.getPlayerList().getPlayer(duel.aId); ServerPlayer b = server.getPlayerList().getPlayer(duel.bId); if (a != null && b != null) result.add(new LoadoutPayloads.SpectatableDuel(a.getGameProfile().getName(), b.getGameProfile().getName())); } return result; }
    /**
     * Counts duels, solo tests, spectating and PvbManager's own sessions; having a pending request
     * does not make a player busy.
     */
    public static boolean isBusy(ServerPlayer player) { UUID id = player.getUUID(); return SESSIONS.containsKey(id) || SOLO_TESTS.containsKey(id) || SPECTATORS.containsKey(id) || PvbManager.isBusy(player); }
    /**
     * Compares the session objects by identity, so two players are in the same duel only if both
     * keys map to one instance; false when either is null or not dueling.
     */
    public static boolean isSameDuel(ServerPlayer a, ServerPlayer b) { if (a == null || b == null) return false; DuelSession session = SESSIONS.get(a.getUUID()); return session != null && SESSIONS.get(b.getUUID()) == session; }
    /**
     * Only a finished duel is rejected here, so a duel still in its countdown or result delay can
     * be watched; a fighter in any session or a PvbManager match cannot spectate.
     */
    public static boolean startSpectating(ServerPlayer spectator, ServerPlayer target) {
        if (target == null) { msg(spectator, "観戦対象が見つかりません。"); return false; }
        DuelSession duel = SESSIONS.get(target.getUUID());
        if (duel == null || duel.finished) { msg(spectator, "そのプレイヤーは現在PvP中ではありません。"); return false; }
        if (SESSIONS.containsKey(spectator.getUUID()) || SOLO_TESTS.containsKey(spectator.getUUID()) || PvbManager.isBusy(spectator)) { msg(spectator, "試合中は観戦できません。"); return false; }
        // Any earlier spectator session is restored silently first, so the new session snapshots
        // the player's real position and game mode rather than the spectator state left by the old
        // one.
        stopSpectating(spectator, false); SpectatorSession ss = new SpectatorSession(spectator, duel); SPECTATORS.put(spectator.getUUID(), ss); ss.start();
        msg(spectator, "観戦開始。F6=自由視点 / F7=A視点 / F8=B視点 / F9=観戦終了"); return true;
    }
    /**
     * Only "free", "a" and "b" are accepted; any other string returns false without a message, and
     * the previous mode stays.
     */
    public static boolean setSpectatorMode(ServerPlayer spectator, String mode) {
        SpectatorSession ss = SPECTATORS.get(spectator.getUUID()); if (ss == null || ss.duel.finished) { msg(spectator, "観戦中ではありません。"); return false; }
        if (!mode.equals("free") && !mode.equals("a") && !mode.equals("b")) return false; ss.mode = mode;
        // "a" and "b" bind the camera to the fighter entities held in the duel's snapshots; "free"
        // returns the camera to the spectator's own entity.
        if ("a".equals(mode)) spectator.setCamera(ss.duel.snapA.player); else if ("b".equals(mode)) spectator.setCamera(ss.duel.snapB.player); else spectator.setCamera(spectator);
        sendSpectatorState(spectator, ss); return true;
    }
    /**
     * The entry is removed before restoring, so a second call returns false and the player is
     * restored once; the EMPTY payload clears the client's spectator display.
     */
    public static boolean stopSpectating(ServerPlayer spectator, boolean message) {
        SpectatorSession ss = SPECTATORS.remove(spectator.getUUID()); if (ss == null) return false; ss.restore(); LoadoutNet.sendSpectatorState(spectator, LoadoutPayloads.SpectatorStatePayload.EMPTY); if (message) msg(spectator, "観戦を終了しました。"); return true;
    }
    /**
     * Sends nothing when either snapshot entity is null; otherwise fighters are listed A first,
     * then B, matching the two UUIDs in the payload.
     */
    private static void sendSpectatorState(ServerPlayer spectator, SpectatorSession ss) {
        DuelSession d = ss.duel; ServerPlayer a = d.snapA.player; ServerPlayer b = d.snapB.player; if (a == null || b == null) return;
        LoadoutNet.sendSpectatorState(spectator, new LoadoutPayloads.SpectatorStatePayload(true, ss.mode, a.getUUID(), b.getUUID(), List.of(spectatorFighter(a), spectatorFighter(b))));
    }
    /**
     * Builds one fighter's HUD data: vanilla health plus Epic Fight stamina and skill gauges. If
     * the patch is absent or any call throws, stamina stays 0 and the gauge list keeps whatever
     * was collected before the error.
     */
    private static LoadoutPayloads.SpectatorFighter spectatorFighter(ServerPlayer player) {
        float stamina = 0.0F;
        float maxStamina = 0.0F;
        List<LoadoutPayloads.SpectatorGauge> gauges = new ArrayList<>();

        try {
            PlayerPatch<?> patch = EpicFightCapabilities.getPlayerPatch(player);
            if (patch != null) {
                stamina = patch.getStamina();
                maxStamina = patch.getMaxStamina();

                // Takes at most seven containers that hold a skill, in the order the patch lists
                // them, which matches the seven slots ready requires.
                patch.getPlayerSkills().listSkillContainers()
                        .filter(container -> container != null && container.hasSkill())
                        .limit(7)
                        .forEach(container -> {
                            Skill skill = container.getSkill();
                            // A gauge counts as innate when the skill is paid with weapon charge
                            // or is a WeaponInnateSkill, so the client can show it apart from
                            // ordinary skills.
                            boolean innate = skill.getResourceType() == Skill.Resource.WEAPON_CHARGE
                                    || skill instanceof WeaponInnateSkill;
                            gauges.add(new LoadoutPayloads.SpectatorGauge(
                                    skill.getId().toString(),
                                    container.getResource(),
                                    container.getMaxResource(),
                                    container.getStack(),
                                    skill.getMaxStack(),
                                    innate
                            ));
                        });
            }
        } catch (Throwable ignored) {
        }

        return new LoadoutPayloads.SpectatorFighter(
                player.getUUID(),
                player.getGameProfile().getName(),
                player.getHealth(),
                player.getMaxHealth(),
                stamina,
                maxStamina,
                gauges
        );
    }
    /**
     * Sends an invite from the player to themself without creating a pending entry, so pressing
     * accept reports that there is no request. A negative timeout is sent as 0; otherwise the
     * value is raised to at least 5, e.g. 3 becomes 5 and 30 stays 30.
     */
    public static void sendTestInvite(ServerPlayer player) {
        int inviteSeconds = DuelConfig.timeoutSeconds("request_timeout_seconds");
        LoadoutNet.sendDuelInvite(player, player, inviteSeconds < 0 ? 0 : Math.max(5, inviteSeconds));
        msg(player, "招待UIのテストを表示しました。Y=承認 / N=拒否。テストでは試合は開始されません。Yを押すと「申請がありません」と表示されます。");
    }
    /**
     * Checks run in order: self-request, busy state, the requester's own loadout (ready messages
     * them directly), then the target's loadout, which notifies both players.
     */
    public static void request(ServerPlayer from, ServerPlayer to) {
        if (from.getUUID().equals(to.getUUID())) { msg(from, "自分自身には申請できません。"); return; }
        if (isBusy(from) || isBusy(to)) { msg(from, "どちらかがすでに試合中またはソロテスト中です。"); return; }

        KitConfig.Kit fromKit = KitConfig.getSelected(from.getUUID());
        KitConfig.Kit toKit = KitConfig.getSelected(to.getUUID());
        if (!ready(from, fromKit)) return;
        if (!ready(to, toKit)) {
            msg(from, "相手がまだKit/スキル構成を完了していません。");
            msg(to, "先に /loadout でKitとスキル構成を完了してください。");
            return;
        }

        // A second requester is turned away rather than replacing the existing request to the same
        // target.
        PendingRequest old = PENDING.get(to.getUUID());
        if (old != null) { msg(from, "相手にはすでにPvP申請があります。"); return; }
        PENDING.put(to.getUUID(), new PendingRequest(from.getUUID(), from.server.getTickCount()));
        msg(from, to.getGameProfile().getName() + " にPvP申請を送りました。");

        int inviteSeconds = DuelConfig.timeoutSeconds("request_timeout_seconds");
        // Unlike the test invite, a non-negative timeout is passed through without the five-second
        // floor.
        LoadoutNet.sendDuelInvite(to, from, inviteSeconds < 0 ? 0 : inviteSeconds);

        // Clickable chat buttons run the same accept and decline commands, as an alternative to
        // the invite UI.
        to.sendSystemMessage(Component.literal(from.getGameProfile().getName() + " からPvP申請！ ")
                .append(Component.literal("[承認]").withStyle(Style.EMPTY.withColor(ChatFormatting.GREEN).withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/duel accept"))))
                .append(Component.literal(" "))
                .append(Component.literal("[拒否]").withStyle(Style.EMPTY.withColor(ChatFormatting.RED).withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/duel decline")))));
    }
    /**
     * The request is removed first, so it is consumed even if a later check fails. Offline, busy
     * and loadout state are checked again because they may have changed since the request; the
     * method returns true once start is called.
     */
    public static boolean accept(ServerPlayer target) { PendingRequest req = PENDING.remove(target.getUUID()); if (req == null) { msg(target, "承認できる申請がありません。"); return false; } LoadoutNet.clearDuelInvite(target); ServerPlayer from = target.server.getPlayerList().getPlayer(req.from()); if (from == null) { msg(target, "申請者がオフラインです。"); return false; } if (isBusy(from) || isBusy(target)) { msg(target, "どちらかがすでに試合中またはソロテスト中です。"); return false; } KitConfig.Kit fromKit = KitConfig.getSelected(from.getUUID()); KitConfig.Kit toKit = KitConfig.getSelected(target.getUUID()); if (!ready(from, fromKit) || !ready(target, toKit)) { msg(from, "Kit/スキル構成が未完成なので試合を開始できません。"); msg(target, "Kit/スキル構成が未完成なので試合を開始できません。"); return false; } start(from, target, fromKit, toKit); return true; }
    /**
     * A kit must exist and report ready, then all skill slots for that kit must be filled;
     * messages go to the player being checked.
     */
    private static boolean ready(ServerPlayer player, KitConfig.Kit kit) { if (kit == null || !kit.isReady()) { msg(player, "先に /loadout からKitを設定してください。"); return false; } if (!SkillConfig.isComplete(player.getUUID(), kit.id())) { msg(player, "7枠すべてスキルを選択してからDuelを開始してください。"); return false; } return true; }
    /**
     * Consumes the request and clears the target's invite; the requester is told only if still
     * online.
     */
    public static boolean decline(ServerPlayer target) { PendingRequest req = PENDING.remove(target.getUUID()); if (req == null) { msg(target, "拒否できる申請がありません。"); return false; } LoadoutNet.clearDuelInvite(target); ServerPlayer from = target.server.getPlayerList().getPlayer(req.from()); if (from != null) msg(from, target.getGameProfile().getName() + " がPvP申請を拒否しました。"); msg(target, "PvP申請を拒否しました。"); return true; }
    /**
     * Priority is duel, then solo test, then an incoming request. Cancelling a duel ends it for
     * both players with no winner; only incoming requests are keyed by this player, so outgoing
     * ones are not withdrawn here.
     */
    public static boolean cancel(ServerPlayer player) { DuelSession session = SESSIONS.get(player.getUUID()); if (session != null) { finish(player.server, session, null, "試合をキャンセルしました。"); return true; } SoloTestSession test = SOLO_TESTS.get(player.getUUID()); if (test != null) { finishSoloTest(player.server, test, player, "ソロテストを終了しました。"); return true; } PendingRequest removed = PENDING.remove(player.getUUID()); if (removed != null) { LoadoutNet.clearDuelInvite(player); msg(player, "受信したPvP申請を取り消しました。"); ServerPlayer from = player.server.getPlayerList().getPlayer(removed.from()); if (from != null) msg(from, player.getGameProfile().getName() + " がPvP申請を取り消しました。"); return true; } msg(player, "キャンセルできるPvPセッションや申請はありません。"); return false; }
    /**
     * Solo tests use arena 1 only, so any duel on arena 1 blocks them. An incoming request is
     * withdrawn and its sender told before the test is registered and prepared.
     */
    public static boolean startSoloTest(ServerPlayer player) { if (isBusy(player)) { msg(player, "すでにPvPセッション中です。/duel cancel で終了できます。"); return false; } KitConfig.Kit kit = KitConfig.getSelected(player.getUUID()); if (!ready(player, kit)) return false; if (SESSIONS.values().stream().anyMatch(s -> s.arena == 1)) { msg(player, "PvPアリーナが使用中です。試合が終わるまで待ってください。"); return false; } PendingRequest pending = PENDING.remove(player.getUUID()); if (pending != null) { LoadoutNet.clearDuelInvite(player); ServerPlayer from = player.server.getPlayerList().getPlayer(pending.from()); if (from != null) msg(from, player.getGameProfile().getName() + " のソロテスト開始によりPvP申請が取り消されました。"); } SoloTestSession test = new SoloTestSession(player, kit, player.server.getTickCount()); SOLO_TESTS.put(player.getUUID(), test); test.prepare(); msg(player, "ソロテスト開始。アリーナへ移動します。"); return true; }
    /**
     * chooseArena returns 0 when no arena is free; then both players are told and no session is
     * created.
     */
    private static void start(ServerPlayer a, ServerPlayer b, KitConfig.Kit kitA, KitConfig.Kit kitB) {
        int arena = chooseArena();
        if (arena == 0) {
            msg(a, "2つのPvPアリーナが使用中です。試合が終わるまで待ってください。");
            msg(b, "2つのPvPアリーナが使用中です。試合が終わるまで待ってください。");
            return;
        }
        DuelSession s = new DuelSession(a, b, kitA, kitB, arena, a.server.getTickCount());
        // Both keys get the same instance, which isSameDuel and the identity sets in the tick and
        // listing code depend on.
        SESSIONS.put(a.getUUID(), s); SESSIONS.put(b.getUUID(), s); s.prepare();
        msg(a, "PvP準備開始。アリーナへ移動します。"); msg(b, "PvP準備開始。アリーナへ移動します。");
    }

    /**
     * Arena 1 is taken by any solo test or any duel there; arena 2 is offered only when
     * arena2_enabled is set and no duel uses it. Example: a solo test running, arena 2 enabled and
     * empty gives 2; with arena 2 disabled it gives 0.
     */
    private static int chooseArena() {
        boolean arena1Used = !SOLO_TESTS.isEmpty() || SESSIONS.values().stream().anyMatch(s -> s.arena == 1);
        if (!arena1Used) return 1;
        if (!DuelConfig.bool("arena2_enabled")) return 0;
        boolean arena2Used = SESSIONS.values().stream().anyMatch(s -> s.arena == 2);
        return arena2Used ? 0 : 2;
    }
    /**
     * A negative timeout disables expiry; otherwise a request expires once more than timeout*20
     * ticks pass, e.g. 30 s expires after tick 600 past creation. remove(key, value) drops it only
     * if the entry is unchanged. Maps are iterated over copies because finishing removes entries.
     * Spectators update on even ticks only, ten times per second; sessions of ended duels are
     * restored, while offline spectators are just dropped.
     */
    @SubscribeEvent public static void serverTick(ServerTickEvent.Post event) { MinecraftServer server = event.getServer(); long now = server.getTickCount(); int timeout = DuelConfig.timeoutSeconds("request_timeout_seconds"); for (Map.Entry<UUID, PendingRequest> entry : new ArrayList<>(PENDING.entrySet())) { if (timeout >= 0 && now - entry.getValue().createdTick() > timeout * 20L && PENDING.remove(entry.getKey(), entry.getValue())) { ServerPlayer target = server.getPlayerList().getPlayer(entry.getKey()); ServerPlayer from = server.getPlayerList().getPlayer(entry.getValue().from()); LoadoutNet.clearDuelInvite(target); if (target != null) msg(target, "PvP申請が期限切れになりました。"); if (from != null) msg(from, "PvP申請が期限切れになりました。"); } } Set<DuelSession> unique = Collections.newSetFromMap(new IdentityHashMap<>()); unique.addAll(SESSIONS.values()); for (DuelSession session : unique) session.tick(server); for (SoloTestSession test : new ArrayList<>(SOLO_TESTS.values())) test.tick(server); if ((now & 1L) == 0) { for (SpectatorSession ss : new ArrayList<>(SPECTATORS.values())) { ServerPlayer spectator = server.getPlayerList().getPlayer(ss.playerId); if (spectator == null || ss.duel.finished) { if (spectator != null) stopSpectating(spectator, false); else SPECTATORS.remove(ss.playerId); } else sendSpectatorState(spectator, ss); } } }
    // 死亡時はDEFEAT/VICTORY!表示とリザルト待機を行う。
    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        // Only server-side players are handled; other deaths pass through.
        if (!(event.getEntity() instanceof ServerPlayer loser)) return;
        DuelSession duel = SESSIONS.get(loser.getUUID());
        // Applies only after FIGHT and before any result, so a death during the countdown or a
        // second death while the result is pending is not intercepted. The death is cancelled and
        // health set to 1 so the loser stays alive to be restored.
        if (duel != null && duel.started && !duel.finished && !duel.resultPending && DuelConfig.bool("end_on_death")) {
            event.setCanceled(true);
            loser.setHealth(1.0F);
            ServerPlayer winner = duel.other(loser);
            duel.resultPending = true;
            duel.resultWinnerId = winner == null ? null : winner.getUUID();
            duel.resultMessage = winner == null ? "試合終了。" : winner.getGameProfile().getName() + " の勝利！";
            // Negative delays count as 0; e.g. a 3-second delay at tick 1000 ends the wait at tick
            // 1060, checked in DuelSession.tick.
            duel.resultEndTick = loser.server.getTickCount() + Math.max(0, DuelConfig.integer("result_delay_seconds")) * 20L;
            // Both fighters become invulnerable so no further damage lands during the result wait.
            loser.setInvulnerable(true);
            if (winner != null) winner.setInvulnerable(true);
            // Title stays for the delay plus 5 ticks and at least 1, e.g. 3 s gives 65 ticks and 0
            // s gives 5, so it lasts slightly past the wait.
            int resultTicks = Math.max(1, Math.max(0, DuelConfig.integer("result_delay_seconds")) * 20 + 5);
            showTitle(loser, "DEFEAT", resultTicks);
            if (winner != null) showTitle(winner, "VICTORY!", resultTicks);
            // With no delay the duel finishes at once instead of waiting for the tick handler.
            if (DuelConfig.integer("result_delay_seconds") <= 0) finish(loser.server, duel, winner, duel.resultMessage);
            return;
        }
        // Solo tests have no result wait; once the fight has started, death ends the test through
        // server.execute.
        SoloTestSession test = SOLO_TESTS.get(loser.getUUID());
        if (test != null && test.started && !test.finished && DuelConfig.bool("end_on_death")) {
            event.setCanceled(true);
            loser.setHealth(1.0F);
            loser.server.execute(() -> finishSoloTest(loser.server, test, loser, "ソロテスト：死亡を検知したため終了しました。"));
        }
    }
    /**
     * A leaving fighter's opponent is declared winner; the player's solo test, incoming request
     * and spectating also end. Requests this player sent stay until they expire.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { if (!(event.getEntity() instanceof ServerPlayer player)) return; DuelSession s = SESSIONS.get(player.getUUID()); if (s != null) finish(player.server, s, s.other(player), "相手が退出したため試合終了。"); SoloTestSession test = SOLO_TESTS.get(player.getUUID()); if (test != null) finishSoloTest(player.server, test, player, "ソロテスト：退出したため終了しました。"); PENDING.remove(player.getUUID()); stopSpectating(player, false); }
    // 試合終了時に使用済みSkillセットを両者から削除する。
    private static void finish(MinecraftServer server, DuelSession s, ServerPlayer winner, String message) {
        // The flag is set first, so later calls from death, tick, logout or cancel for the same
        // session return immediately.
        if (s.finished) return;
        s.finished = true;
        ServerPlayer a = server.getPlayerList().getPlayer(s.aId);
        ServerPlayer b = server.getPlayerList().getPlayer(s.bId);
        // Offline fighters are skipped here and in restore, since only online entities can be
        // changed.
        if (a != null) SkillConfig.removeSelected(a, s.kitA.id());
        if (b != null) SkillConfig.removeSelected(b, s.kitB.id());
        clearTitle(a); clearTitle(b); s.restore(a); s.restore(b);
        // The stage rollback receives the ticks elapsed since the session was created, countdown
        // included.
        if (s.stage != null) s.stage.restore(server.getTickCount() - s.startTick);
        // Spectators watching this duel are sent back silently; offline ones are only removed from
        // the map.
        for (SpectatorSession ss : new ArrayList<>(SPECTATORS.values())) if (ss.duel == s) { ServerPlayer sp = server.getPlayerList().getPlayer(ss.playerId); if (sp != null) stopSpectating(sp, false); else SPECTATORS.remove(ss.playerId); }
        SESSIONS.remove(s.aId, s); SESSIONS.remove(s.bId, s);
        if (a != null) msg(a, message); if (b != null) msg(b, message);
    }
    private static void finishSoloTest(MinecraftServer server, SoloTestSession test, ServerPlayer player, String message) {
        // Same once-only guard as finish.
        if (test.finished) return;
        test.finished = true;
        // ソロテストでも使用済みSkillセットを削除する。
        if (player != null) SkillConfig.removeSelected(player, test.kit.id());
        clearTitle(player); test.restore(player);
        // Skipped when captureStage returned null, e.g. for an unparsable dimension id.
        if (test.stage != null) test.stage.restore(server.getTickCount() - test.startTick);
        SOLO_TESTS.remove(test.playerId, test); if (player != null) msg(player, message);
    }
    /**
     * Sends fade-in 0, stay at least 1 tick and fade-out 5 ticks, then the title text.
     */
    static void showTitle(ServerPlayer player, String text, int stayTicks) { if (player == null) return; player.connection.send(new ClientboundSetTitlesAnimationPacket(0, Math.max(1, stayTicks), 5)); player.connection.send(new ClientboundSetTitleTextPacket(Component.literal(text))); }
    /**
     * Clears by showing an empty title for one tick, which replaces whatever is displayed.
     */
    static void clearTitle(ServerPlayer player) { if (player == null) return; showTitle(player, "", 1); }
    static void msg(ServerPlayer p, String text) { p.sendSystemMessage(Component.literal(text)); }

    /**
     * Requester UUID and the server tick when the request was made.
     */
    private record PendingRequest(UUID from, long createdTick) {}

    /**
     * Arena 1 uses unprefixed config keys and arena 2 the "arena2_" prefix; an unparsable
     * dimension returns null, so the session skips stage rollback later.
     */
    private static StageGuard.Snapshot captureStage(MinecraftServer server, int arena) { String prefix = arena == 1 ? "" : "arena2_"; ResourceLocation id = ResourceLocation.tryParse(DuelConfig.string(prefix + "dimension")); if (id == null) return null; ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, id)); return StageGuard.capture(level, StageGuard.region(k -> DuelConfig.integer(prefix + k)), DuelConfig.bool(prefix + "stage_restore_entities"), DuelConfig.bool(prefix + "stage_restore_blocks"), (long) DuelConfig.number(prefix + "stage_restore_max_volume")); }
    /**
     * Lifecycle flags: started stays false through the countdown, resultPending covers the wait
     * after a death, and finished is set once by finish.
     */
    static final class DuelSession {
        /**
         * snapA and snapB also hold the fighter entities used for titles, cameras and other.
         */
        final UUID aId; final UUID bId; final Snapshot snapA; final Snapshot snapB; final KitConfig.Kit kitA; final KitConfig.Kit kitB; final int arena; final long startTick; boolean started; boolean finished; boolean resultPending; UUID resultWinnerId; String resultMessage; long resultEndTick; long fightTick; StageGuard.Snapshot stage;
        /**
         * Snapshots are taken before prepare, so they hold each fighter's pre-duel inventory,
         * position and vitals.
         */
        DuelSession(ServerPlayer a, ServerPlayer b, KitConfig.Kit kitA, KitConfig.Kit kitB, int arena, long tick) { aId = a.getUUID(); bId = b.getUUID(); this.kitA = kitA; this.kitB = kitB; this.arena = arena; startTick = tick; snapA = new Snapshot(a); snapB = new Snapshot(b); }
        /**
         * The stage is captured before the fighters are teleported and kitted, so the rollback
         * state predates their arrival. A goes to spawn 1 and B to spawn 2; both stay invulnerable
         * until FIGHT.
         */
        void prepare() { ServerPlayer a = snapA.player; ServerPlayer b = snapB.player; stage = captureStage(a.server, arena); teleport(a, 1, arena); teleport(b, 2, arena); KitManager.prepareForMatch(a, kitA); KitManager.prepareForMatch(b, kitB); SkillConfig.applySelected(a, kitA.id()); SkillConfig.applySelected(b, kitB.id()); a.setInvulnerable(true); b.setInvulnerable(true); }
        /**
         * Countdown below 1 becomes 1. With countdown 3, titles 3, 2 and 1 appear at elapsed ticks
         * 0, 20 and 40; at 60 the fight starts and invulnerability ends. The match timeout counts
         * from fightTick, not session start.
         */
        void tick(MinecraftServer server) { if (finished) return; if (resultPending) { if (server.getTickCount() >= resultEndTick) { ServerPlayer winner = resultWinnerId == null ? null : server.getPlayerList().getPlayer(resultWinnerId); DuelManager.finish(server, this, winner, resultMessage == null ? "試合終了。" : resultMessage); } return; } int countdown = Math.max(1, DuelConfig.integer("countdown_seconds")); long elapsed = server.getTickCount() - startTick; if (!started) { int remaining = countdown - (int) (elapsed / 20L); if (remaining > 0 && elapsed % 20L == 0) { showTitle(snapA.player, Integer.toString(remaining), 18); showTitle(snapB.player, Integer.toString(remaining), 18); } if (elapsed >= countdown * 20L) { started = true; fightTick = server.getTickCount(); snapA.player.setInvulnerable(false); snapB.player.setInvulnerable(false); showTitle(snapA.player, "FIGHT!", 20); showTitle(snapB.player, "FIGHT!", 20); } } else if (!DuelConfig.isInfinity("match_timeout_seconds") && server.getTickCount() - fightTick >= DuelConfig.timeoutSeconds("match_timeout_seconds") * 20L) DuelManager.finish(server, this, null, "時間切れ。引き分けです。"); }
        /**
         * Returns B's entity for A and A's entity for any other UUID.
         */
        ServerPlayer other(ServerPlayer p) { return p.getUUID().equals(aId) ? snapB.player : snapA.player; }
        /**
         * Spawn keys are "p1_"/"p2_" for arena 1 and "arena2_p1_"/"arena2_p2_" for arena 2; if the
         * dimension is not loaded, the player is left in place.
         */
        static void teleport(ServerPlayer p, int which, int arena) { String pre = arena == 1 ? (which == 1 ? "p1_" : "p2_") : (which == 1 ? "arena2_p1_" : "arena2_p2_"); String dimensionKey = arena == 1 ? DuelConfig.string("dimension") : DuelConfig.string("arena2_dimension"); ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dimensionKey)); ServerLevel level = p.server.getLevel(key); if (level != null) p.teleportTo(level, DuelConfig.number(pre + "x"), DuelConfig.number(pre + "y"), DuelConfig.number(pre + "z"), (float) DuelConfig.number(pre + "yaw"), (float) DuelConfig.number(pre + "pitch")); }
        /**
         * Chooses the snapshot by UUID, so any non-A player gets B's snapshot.
         */
        void restore(ServerPlayer p) { if (p == null) return; (p.getUUID().equals(aId) ? snapA : snapB).restore(p); }
    }
    /**
     * Records the spectator's level, position, rotation, game mode and invulnerability before the
     * spectator is moved.
     */
    static final class SpectatorSession {
        final UUID playerId; final DuelSession duel; final ServerLevel level; final double x; final double y; final double z; final float yaw; final float pitch; final GameType gameType; final boolean invulnerable; String mode = "free";
        SpectatorSession(ServerPlayer player, DuelSession duel) { playerId = player.getUUID(); this.duel = duel; level = player.serverLevel(); x = player.getX(); y = player.getY(); z = player.getZ(); yaw = player.getYRot(); pitch = player.getXRot(); gameType = player.gameMode.getGameModeForPlayer(); invulnerable = player.isInvulnerable(); }
        /**
         * Places the spectator at the fighters' horizontal midpoint, 3 blocks above the higher
         * one, pitched 30 degrees down, in spectator mode, with the camera starting on fighter A.
         */
        void start() { ServerPlayer a = duel.snapA.player; ServerPlayer b = duel.snapB.player; ServerLevel arena = a.serverLevel(); double cx = (a.getX() + b.getX()) / 2.0; double cy = Math.max(a.getY(), b.getY()) + 3.0; double cz = (a.getZ() + b.getZ()) / 2.0; player().teleportTo(arena, cx, cy, cz, a.getYRot(), 30.0F); player().setGameMode(GameType.SPECTATOR); player().setInvulnerable(true); player().setCamera(a); LoadoutNet.sendSpectatorState(player(), new LoadoutPayloads.SpectatorStatePayload(true, mode, a.getUUID(), b.getUUID(), List.of(spectatorFighter(a), spectatorFighter(b)))); }
        /**
         * Looked up through fighter A's server; null when the spectator is offline.
         */
        ServerPlayer player() { return duel.snapA.player.server.getPlayerList().getPlayer(playerId); }
        /**
         * Resets the camera before changing game mode and teleporting back to the recorded spot.
         */
        void restore() { ServerPlayer p = player(); if (p == null) return; p.setCamera(p); p.setGameMode(gameType); p.setInvulnerable(invulnerable); p.teleportTo(level, x, y, z, yaw, pitch); }
    }

    /**
     * Always uses arena 1 and spawn 1; there is no result delay, so a death or timeout ends it
     * directly.
     */
    static final class SoloTestSession {
        final UUID playerId; final Snapshot snapshot; final KitConfig.Kit kit; final long startTick; boolean started; boolean finished; StageGuard.Snapshot stage;
        SoloTestSession(ServerPlayer player, KitConfig.Kit kit, long tick) { playerId = player.getUUID(); snapshot = new Snapshot(player); this.kit = kit; startTick = tick; }
        void prepare() { ServerPlayer player = snapshot.player; stage = captureStage(player.server, 1); DuelSession.teleport(player, 1, 1); KitManager.prepareForMatch(player, kit); SkillConfig.applySelected(player, kit.id()); player.setInvulnerable(true); }
        /**
         * Does nothing while the player is offline. The timeout counts from the end of the
         * countdown: with countdown 3 and timeout 60, it ends once 60 + 1200 = 1260 ticks have
         * passed since start. A negative timeout never ends it.
         */
        void tick(MinecraftServer server) { if (finished) return; ServerPlayer player = server.getPlayerList().getPlayer(playerId); if (player == null) return; int countdown = Math.max(1, DuelConfig.integer("countdown_seconds")); long elapsed = server.getTickCount() - startTick; if (!started) { int remaining = countdown - (int) (elapsed / 20L); if (remaining > 0 && elapsed % 20L == 0) showTitle(player, Integer.toString(remaining), 18); if (elapsed >= countdown * 20L) { started = true; player.setInvulnerable(false); showTitle(player, "FIGHT!", 20); } return; } int timeout = DuelConfig.timeoutSeconds("test_timeout_seconds"); if (timeout >= 0 && server.getTickCount() - startTick - countdown * 20L >= timeout * 20L) finishSoloTest(server, this, player, "ソロテスト完了。元の状態へ復元しました。"); }
        void restore(ServerPlayer player) { snapshot.restore(player); }
    }

    /**
     * Item stacks and effects are copied, so later changes to the player do not alter the saved
     * state; the player reference is kept for later use.
     */
    static final class Snapshot {
        final ServerPlayer player; final List<ItemStack> items; final List<ItemStack> armor; final List<ItemStack> offhand; final int selected; final ServerLevel level; final double x; final double y; final double z; final float yaw; final float pitch; final float health; final int food; final float saturation; final List<MobEffectInstance> effects;
        Snapshot(ServerPlayer p) { player = p; items = p.getInventory().items.stream().map(ItemStack::copy).toList(); armor = p.getInventory().armor.stream().map(ItemStack::copy).toList(); offhand = p.getInventory().offhand.stream().map(ItemStack::copy).toList(); selected = p.getInventory().selected; level = p.serverLevel(); x = p.getX(); y = p.getY(); z = p.getZ(); yaw = p.getYRot(); pitch = p.getXRot(); health = p.getHealth(); food = p.getFoodData().getFoodLevel(); saturation = p.getFoodData().getSaturationLevel(); effects = p.getActiveEffects().stream().map(MobEffectInstance::new).toList(); }
        /**
         * A blank lobby dimension falls back to the overworld; returns false when the id cannot be
         * parsed or the level is not loaded, letting restore fall back.
         */
        private static boolean teleportToLobby(ServerPlayer p) { String dim = DuelConfig.string("lobby_dimension"); if (dim.isBlank()) dim = "minecraft:overworld"; try { ServerLevel lobby = p.server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dim))); if (lobby == null) return false; p.teleportTo(lobby, DuelConfig.number("lobby_x"), DuelConfig.number("lobby_y"), DuelConfig.number("lobby_z"), (float) DuelConfig.number("lobby_yaw"), (float) DuelConfig.number("lobby_pitch")); return true; } catch (ResourceLocationException e) { return false; } }
        /**
         * Each part is gated by its own config flag. Inventory and offhand are cleared, then
         * refilled up to the shorter length; armor is only overwritten. Health is capped at the
         * current maximum. The player goes to the lobby if enabled and reachable, otherwise to the
         * previous location if enabled, otherwise stays. broadcastChanges sends the updated slots
         * to the client.
         */
        void restore(ServerPlayer p) { if (p == null) return; p.setInvulnerable(false); if (DuelConfig.bool("restore_inventory")) { for (int i = 0; i < p.getInventory().items.size(); i++) p.getInventory().items.set(i, ItemStack.EMPTY); for (int i = 0; i < Math.min(items.size(), p.getInventory().items.size()); i++) p.getInventory().items.set(i, items.get(i).copy()); for (int i = 0; i < p.getInventory().offhand.size(); i++) p.getInventory().offhand.set(i, ItemStack.EMPTY); for (int i = 0; i < Math.min(offhand.size(), p.getInventory().offhand.size()); i++) p.getInventory().offhand.set(i, offhand.get(i).copy()); p.getInventory().selected = selected; } if (DuelConfig.bool("restore_equipment")) for (int i = 0; i < Math.min(armor.size(), p.getInventory().armor.size()); i++) p.getInventory().armor.set(i, armor.get(i).copy()); if (DuelConfig.bool("restore_health")) p.setHealth(Math.min(health, p.getMaxHealth())); if (DuelConfig.bool("restore_food")) { p.getFoodData().setFoodLevel(food); p.getFoodData().setSaturation(saturation); } if (DuelConfig.bool("restore_effects")) { p.removeAllEffects(); for (MobEffectInstance effect : effects) p.addEffect(new MobEffectInstance(effect)); } if (!DuelConfig.bool("return_to_lobby") || !teleportToLobby(p)) if (DuelConfig.bool("return_to_previous_location")) p.teleportTo(level, x, y, z, yaw, pitch); p.containerMenu.broadcastChanges(); p.inventoryMenu.broadcastChanges(); }
    }
}
