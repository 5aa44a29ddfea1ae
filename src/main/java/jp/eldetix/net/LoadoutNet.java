/*
 * Registers the loadout network channel and runs the server side of a loadout editor. Packets from
 * the client are moved onto the server thread and dispatched by a string kind or save scope. Each
 * dispatch goes to the kit, skill, recommendation and personal-set stores, or to the duel,
 * spectator and boss managers. Most branches end with sendState, which rebuilds a full snapshot
 * from those stores and also sends the boss list, so the client redraws from server data. The gate
 * helpers readyKit and requireEditor send their own chat message and refresh, so callers only need
 * to return when a gate fails.
 */
package jp.eldetix.net;

import java.util.ArrayList;
import java.util.List;

import jp.eldetix.DuelManager;
import jp.eldetix.EditorAccess;
import jp.eldetix.KitConfig;
import jp.eldetix.KitManager;
import jp.eldetix.MySetConfig;
import jp.eldetix.EldeTix;
import jp.eldetix.PvbConfig;
import jp.eldetix.PvbManager;
import jp.eldetix.RecommendationConfig;
import jp.eldetix.SkillConfig;
import jp.eldetix.SkillExclusions;
import jp.eldetix.TrainingStackGrant;
import jp.eldetix.client.LoadoutClientHandler;
import jp.eldetix.net.LoadoutPayloads.ActionPayload;
import jp.eldetix.net.LoadoutPayloads.BossInfo;
import jp.eldetix.net.LoadoutPayloads.BossListPayload;
import jp.eldetix.net.LoadoutPayloads.DuelInvitePayload;
import jp.eldetix.net.LoadoutPayloads.KitInfo;
import jp.eldetix.net.LoadoutPayloads.OpenGuiPayload;
import jp.eldetix.net.LoadoutPayloads.RecInfo;
import jp.eldetix.net.LoadoutPayloads.SaveSetPayload;
import jp.eldetix.net.LoadoutPayloads.SpectatableDuelsPayload;
import jp.eldetix.net.LoadoutPayloads.SpectatorStatePayload;
import jp.eldetix.net.LoadoutPayloads.StatePayload;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * ネットワーク登録とサーバ側パケットハンドラ。
 */
public final class LoadoutNet {
    /**
     * Only static members are used, so the private constructor keeps the class from being created.
     */
    private LoadoutNet() {
    }

    /**
     * The registrar is opened with version string "1". The two client-to-server payloads are
     * handled in this class; the six server-to-client payloads are routed to LoadoutClientHandler.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar r = event.registrar("1");
        r.playToServer(ActionPayload.TYPE, ActionPayload.CODEC, LoadoutNet::handleAction);
        r.playToServer(SaveSetPayload.TYPE, SaveSetPayload.CODEC, LoadoutNet::handleSave);
        r.playToClient(StatePayload.TYPE, StatePayload.CODEC, LoadoutClientHandler::onState);
        r.playToClient(OpenGuiPayload.TYPE, OpenGuiPayload.CODEC, LoadoutClientHandler::onOpenGui);
        r.playToClient(DuelInvitePayload.TYPE, DuelInvitePayload.CODEC, LoadoutClientHandler::onDuelInvite);
        r.playToClient(BossListPayload.TYPE, BossListPayload.CODEC, LoadoutClientHandler::onBossList);
        r.playToClient(SpectatorStatePayload.TYPE, SpectatorStatePayload.CODEC, LoadoutClientHandler::onSpectatorState);
        r.playToClient(SpectatableDuelsPayload.TYPE, SpectatableDuelsPayload.CODEC, LoadoutClientHandler::onSpectatableDuels);
    }

    /** 指定画面でGUIを開かせる（close で閉じる）。 */
    public static void openGui(ServerPlayer player, String screen) {
        // State is sent before the open request, so the screen already has current data when it
        // opens. "close" skips the refresh because nothing will be shown.
        if (!"close".equals(screen)) sendState(player);
        PacketDistributor.sendToPlayer(player, new OpenGuiPayload(screen));
    }

    /** デュエル申請をクライアントに送る。 */
    public static void sendDuelInvite(ServerPlayer to, ServerPlayer from, int seconds) {
        // The true flag marks an active invite, and the countdown seconds are passed through
        // unchanged.
        PacketDistributor.sendToPlayer(to, new DuelInvitePayload(
                true, from.getUUID(), from.getGameProfile().getName(), seconds));
    }

    /**
     * Tolerates a null player. The inactive variant fills the sender fields with the recipient's
     * own UUID, an empty name and zero seconds as placeholders.
     */
    public static void clearDuelInvite(ServerPlayer to) {
        if (to == null) return;
        PacketDistributor.sendToPlayer(to, new DuelInvitePayload(false, to.getUUID(), "", 0));
    }

    /** 観戦UI状態を送る。 */
    public static void sendSpectatorState(ServerPlayer player, SpectatorStatePayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    /**
     * With no selected kit, the slots come from blankSelection and the kit id and name go out as
     * empty strings. Each skill list uses the fixed seven-slot order dodge, guard, passive1–3,
     * identity, mobility, which is the same order as SLOT_CATEGORY.
     */
    public static void sendState(ServerPlayer player) {
        KitConfig.Kit kit = KitConfig.getSelected(player.getUUID());
        List<String> selection = StatePayload.blankSelection();
        List<RecInfo> recs = new ArrayList<>();
        if (kit != null) {
            SkillConfig.Selection s = SkillConfig.getSelection(player.getUUID(), kit.id());
            selection = List.of(s.dodge(), s.guard(), s.passive1(), s.passive2(), s.passive3(), s.identity(), s.mobility());
        }
        for (RecommendationConfig.Recommendation r : RecommendationConfig.getAll()) {
            // List.of and List.copyOf reject null elements, so unset recommendation slots are
            // mapped to "" before the list is built.
            recs.add(new RecInfo(r.id(), r.name(), List.copyOf(r.lore()),
                    List.of(nullToBlank(r.dodge()), nullToBlank(r.guard()), nullToBlank(r.passive1()), nullToBlank(r.passive2()), nullToBlank(r.passive3()), nullToBlank(r.identity()), nullToBlank(r.mobility()))));
        }
        List<KitInfo> kits = new ArrayList<>();
        for (KitConfig.Kit k : KitConfig.getKits()) {
            kits.add(new KitInfo(k.id(), k.name(), k.isReady(), k.main(), k.sub()));
        }
        // プレイヤー個人のマイセット
        List<RecInfo> mySets = new ArrayList<>();
        for (MySetConfig.MySet set : MySetConfig.list(player.getUUID())) {
            // Personal sets have no lore, so an empty list fills that position in RecInfo.
            mySets.add(new RecInfo(set.id(), set.name(), List.of(), List.copyOf(set.skills())));
        }
        // The snapshot also carries whether this player may edit recommendations and the ids of
        // excluded skills.
        PacketDistributor.sendToPlayer(player, new StatePayload(
                kit == null ? "" : kit.id(), kit == null ? "" : kit.name(),
                selection, kits, recs, mySets, EditorAccess.canEdit(player),
                SkillExclusions.excludedIds()));
        sendBossList(player);
    }

    /**
     * Builds one BossInfo per configured boss. Each combines static config (id, name, entity,
     * "structure" value) with live stage status, participant count, player cap and co-op flag from
     * PvbManager. The global enabled flag is sent alongside the list.
     */
    public static void sendBossList(ServerPlayer player) {
        List<BossInfo> list = new ArrayList<>();
        for (PvbConfig.Boss b : PvbConfig.bosses()) {
            list.add(new BossInfo(b.id(), b.name(), b.entity(), PvbConfig.string(b, "structure"),
                    PvbManager.isStageActive(b), PvbManager.participantCount(b), PvbManager.maxPlayers(b), PvbManager.coOpEnabled(b)));
        }
        PacketDistributor.sendToPlayer(player, new BossListPayload(PvbConfig.enabled(), list));
    }

    private static String nullToBlank(String s) {
        return s == null ? "" : s;
    }

    private static void handleAction(ActionPayload payload, IPayloadContext ctx) {
        // Packet handlers are not on the main server thread. enqueueWork moves the work there, and
        // any sender that is not a ServerPlayer is silently ignored.
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer player) onAction(player, payload);
        });
    }

    /**
     * The meaning of arg and num depends on kind. Unknown kinds reach the empty default and are
     * ignored without a state refresh.
     */
    private static void onAction(ServerPlayer player, ActionPayload p) {
        switch (p.kind()) {
            case "request_state" -> {
                // num=1 なら設定を再読込してから状態を返す
                if (p.num() == 1) EldeTix.reloadConfigs(player);
                sendState(player);
            }
            case "select_kit" -> {
                // An unknown kit id, or a kit without main/sub set, changes nothing. The player
                // only gets a refresh, plus a message in the second case.
                KitConfig.Kit kit = KitConfig.get(p.arg());
                if (kit == null) {
                    sendState(player);
                    return;
                }
                if (!kit.isReady()) {
                    player.sendSystemMessage(Component.literal("このKitはmain/subが未設定です。"));
                    sendState(player);
                    return;
                }
                KitManager.applyLoadout(player, kit);
                sendState(player);
            }
            case "set_skill" -> {
                KitConfig.Kit kit = readyKit(player);
                if (kit == null) return;
                // If the id is not in the catalog, the catalog is reloaded once before the lookup.
                // If the skill is still unknown, no slot changes but the refresh is still sent.
                // num is the slot index within the skill's category.
                ensureCatalog(player, p.arg());
                SkillConfig.Skill skill = SkillConfig.get(p.arg());
                if (skill != null) SkillConfig.setSlot(player.getUUID(), kit.id(), skill.category(), p.num(), skill.id());
                sendState(player);
            }
            case "clear_skill" -> {
                KitConfig.Kit kit = readyKit(player);
                if (kit == null) return;
                // arg must match a category key, ignoring case. An unknown key leaves the
                // selection unchanged.
                SkillConfig.Category category = parseCategory(p.arg());
                if (category != null) SkillConfig.clearSlot(player.getUUID(), kit.id(), category, p.num());
                sendState(player);
            }
            case "clear_all" -> {
                // Unlike the other slot edits, this needs no ready kit; clearSelection takes only
                // the player's UUID.
                SkillConfig.clearSelection(player.getUUID());
                sendState(player);
            }
            case "recommend" -> {
                KitConfig.Kit kit = readyKit(player);
                if (kit == null) return;
                List<RecommendationConfig.Recommendation> recs = RecommendationConfig.getAll();
                // num is an index into the current recommendation order. With 3 recommendations,
                // only 0–2 apply, and num 3 just refreshes.
                if (p.num() >= 0 && p.num() < recs.size()) {
                    ensureCatalog(player, null);
                    RecommendationConfig.Recommendation rec = recs.get(p.num());
                    SkillConfig.applyRecommendation(player.getUUID(), kit.id(), rec);
                    player.sendSystemMessage(Component.literal("おすすめ構成「" + rec.name() + "」を適用しました。"));
                }
                sendState(player);
            }
            case "apply" -> {
                KitConfig.Kit kit = readyKit(player);
                if (kit == null) return;
                ensureCatalog(player, null);
                // All seven slots must be filled. Otherwise the editor stays open with a message
                // and a refresh.
                if (!SkillConfig.isComplete(player.getUUID(), kit.id())) {
                    player.sendSystemMessage(Component.literal("7枠すべて選択してから決定してください。"));
                    sendState(player);
                    return;
                }
                // Kitとスキルをまとめて適用（消耗品はデュエル開始時に配布）
                KitManager.applyLoadout(player, kit);
                SkillConfig.applySelected(player, kit.id());
                player.sendSystemMessage(Component.literal(
                        "Kit「" + kit.name() + "」のロードアウトを適用しました。消耗品はデュエル開始時に配布されます。"));
                sendState(player);
                // The state refresh is sent first, then the close request ends the GUI.
                PacketDistributor.sendToPlayer(player, new OpenGuiPayload("close"));
            }
            case "apply_set" -> {
                // おすすめ(num=1)/マイセット(それ以外) のスキルを選択中Kitの全7枠に適用
                KitConfig.Kit kit = readyKit(player);
                if (kit == null) return;
                ensureCatalog(player, null);
                String name = null;
                List<String> skills = null;
                if (p.num() == 1) {
                    // The loop does not break, so if two recommendations share an id the last one
                    // wins.
                    for (RecommendationConfig.Recommendation r : RecommendationConfig.getAll()) {
                        if (r.id().equals(p.arg())) {
                            name = r.name();
                            skills = List.of(nullToBlank(r.dodge()), nullToBlank(r.guard()), nullToBlank(r.passive1()), nullToBlank(r.passive2()), nullToBlank(r.passive3()), nullToBlank(r.identity()), nullToBlank(r.mobility()));
                        }
                    }
                } else {
                    MySetConfig.MySet set = MySetConfig.find(player.getUUID(), p.arg());
                    if (set != null) {
                        name = set.name();
                        // The later get(0)…get(6) calls require the personal set to hold at least
                        // seven entries.
                        skills = set.skills();
                    }
                }
                if (skills != null) {
                    // The set is wrapped in a temporary Recommendation, with empty first two
                    // strings, the set name and no lore, so it goes through the same
                    // applyRecommendation path as a real one.
                    SkillConfig.applyRecommendation(player.getUUID(), kit.id(),
                            new RecommendationConfig.Recommendation("", "", name, List.of(),
                                    skills.get(0), skills.get(1), skills.get(2), skills.get(3), skills.get(4), skills.get(5), skills.get(6)));
                    player.sendSystemMessage(Component.literal((p.num() == 1 ? "おすすめ構成「" : "マイセット「") + name + "」を適用しました。"));
                }
                sendState(player);
            }
            case "delete_set" -> {
                // num 1 deletes a shared recommendation and requires editor rights. Any other
                // value deletes the player's own set. A message appears only when remove reports
                // success.
                if (p.num() == 1) {
                    if (!requireEditor(player)) return;
                    if (RecommendationConfig.remove(p.arg())) player.sendSystemMessage(Component.literal("おすすめ構成を削除しました。"));
                } else {
                    if (MySetConfig.remove(player.getUUID(), p.arg())) player.sendSystemMessage(Component.literal("マイセットを削除しました。"));
                }
                sendState(player);
            }
            case "promote_set" -> {
                // マイセット → おすすめ構成（全Kit共通）へ登録。編集可のときのみ
                if (!requireEditor(player)) return;
                // Copies the set's name and skills into a new shared recommendation; the personal
                // set itself is kept.
                MySetConfig.MySet set = MySetConfig.find(player.getUUID(), p.arg());
                if (set != null) {
                    RecommendationConfig.create(set.name(), set.skills());
                    player.sendSystemMessage(Component.literal("「" + set.name() + "」をおすすめ構成(全Kit共通)に登録しました。"));
                }
                sendState(player);
            }
            // The spectator, boss and training actions delegate directly and send no loadout
            // state.
            case "spectate_mode" -> DuelManager.setSpectatorMode(player, p.arg());
            case "spectate_stop" -> DuelManager.stopSpectating(player, true);
            case "request_spectatable_duels" -> PacketDistributor.sendToPlayer(player,
                    new SpectatableDuelsPayload(DuelManager.getSpectatableDuels(player.server)));
            case "request_pvb_state" -> sendBossList(player);
            case "training_innate_stack" -> TrainingStackGrant.grant(player);
            default -> {
            }
        }
    }

    private static void handleSave(SaveSetPayload payload, IPayloadContext ctx) {
        // Same thread hand-off and ServerPlayer check as handleAction.
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer player) onSave(player, payload);
        });
    }

    /** 枠順: 0回避,1ガード,2-4受動,5固有,6機動 */
    private static final SkillConfig.Category[] SLOT_CATEGORY = {
            SkillConfig.Category.DODGE, SkillConfig.Category.GUARD,
            SkillConfig.Category.PASSIVE, SkillConfig.Category.PASSIVE, SkillConfig.Category.PASSIVE,
            SkillConfig.Category.IDENTITY, SkillConfig.Category.MOBILITY};

    /** 保存前に7枠を整理: カタログ未登録id/枠のカテゴリ不一致は空、重複した受動は後ろ側を空に */
    private static List<String> cleanSkills(ServerPlayer player, List<String> raw) {
        ensureCatalog(player, null);
        // SKILL_COUNT must not exceed the seven entries of SLOT_CATEGORY. A short raw list is
        // padded with "", and entries past SKILL_COUNT are ignored.
        List<String> result = new ArrayList<>();
        for (int i = 0; i < MySetConfig.SKILL_COUNT; i++) {
            // Null and missing entries become ""; other entries lose surrounding whitespace. A
            // skill is kept only if it exists in the catalog and its category matches the slot.
            String id = i < raw.size() && raw.get(i) != null ? raw.get(i).strip() : "";
            SkillConfig.Skill skill = id.isEmpty() ? null : SkillConfig.get(id);
            result.add(skill != null && skill.category() == SLOT_CATEGORY[i] ? skill.id() : "");
        }
        // Duplicates among the passive slots (indices 2–4) are removed, keeping the earliest. For
        // example, passives ["p","p","p"] become ["p","",""], and ["p","q","p"] become
        // ["p","q",""].
        for (int i = 2; i <= 4; i++) for (int j = i + 1; j <= 4; j++) {
            if (!result.get(i).isEmpty() && result.get(i).equals(result.get(j))) result.set(j, "");
        }
        return result;
    }

    private static void onSave(ServerPlayer player, SaveSetPayload p) {
        // Skills are cleaned before the scope check. "rec" writes shared recommendations and needs
        // editor rights; any other scope writes the player's own sets.
        List<String> skills = cleanSkills(player, p.skills());
        if ("rec".equals(p.scope())) {
            if (!requireEditor(player)) return;
            // A blank id creates a new entry; otherwise the entry is updated by id. A failed
            // update gives no message, only the closing refresh.
            if (p.id().isBlank()) {
                RecommendationConfig.create(p.name(), skills);
                player.sendSystemMessage(Component.literal("おすすめ構成を作成しました。"));
            } else if (RecommendationConfig.update(p.id(), p.name(), skills)) {
                player.sendSystemMessage(Component.literal("おすすめ構成を更新しました。"));
            }
        } else {
            if (p.id().isBlank()) {
                // A null result from add is reported to the player as the 30-set limit.
                if (MySetConfig.add(player.getUUID(), p.name(), skills) == null) {
                    player.sendSystemMessage(Component.literal("マイセットは 30 個までです。不要なセットを削除してください。"));
                } else {
                    player.sendSystemMessage(Component.literal("マイセットを保存しました。"));
                }
            } else if (MySetConfig.update(player.getUUID(), p.id(), p.name(), skills)) {
                player.sendSystemMessage(Component.literal("マイセットを更新しました。"));
            }
        }
        sendState(player);
    }

    /**
     * On denial, this method sends the message and refresh itself, so callers just return.
     */
    private static boolean requireEditor(ServerPlayer player) {
        if (EditorAccess.canEdit(player)) return true;
        player.sendSystemMessage(Component.literal("おすすめ構成を編集する権限がありません。"));
        sendState(player);
        return false;
    }

    /**
     * Returns the selected kit only if it exists and is ready. Otherwise it messages, refreshes
     * and returns null, and callers return immediately.
     */
    private static KitConfig.Kit readyKit(ServerPlayer player) {
        KitConfig.Kit kit = KitConfig.getSelected(player.getUUID());
        if (kit == null || !kit.isReady()) {
            player.sendSystemMessage(Component.literal("先にKitを選択してください。"));
            sendState(player);
            return null;
        }
        return kit;
    }

    private static void ensureCatalog(ServerPlayer player, String skillId) {
        // With no id, an empty DODGE category is taken as a sign that the catalog is not loaded.
        // With an id, only that id is checked. A reload happens only when the check reports
        // missing.
        boolean missing = skillId == null ? SkillConfig.getSkills(SkillConfig.Category.DODGE).isEmpty() : SkillConfig.get(skillId) == null;
        if (missing) SkillConfig.reload(player.server);
    }

    private static SkillConfig.Category parseCategory(String key) {
        // Linear scan with a case-insensitive key match. A null or unknown key matches nothing and
        // yields null.
        for (SkillConfig.Category category : SkillConfig.Category.values()) {
            if (category.key().equalsIgnoreCase(key)) return category;
        }
        return null;
    }
}
