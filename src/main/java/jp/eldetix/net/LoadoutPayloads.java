/*
 * Defines the payloads exchanged between server and client (kit selections and sets, duel invites,
 * boss lists, spectator HUD state, spectatable duels, GUI actions) together with a stream codec
 * for each. Every payload is a record implementing CustomPacketPayload, with a static TYPE built
 * by id(String) and a static CODEC. The flat records use StreamCodec.composite, while the ones
 * holding lists use hand-written encode/decode pairs. Each list travels as a VarInt count followed
 * by its elements. Because the bytes carry no field names, every decode must read fields in
 * exactly the order its encode writes them. Four payloads also expose an EMPTY constant as a ready
 * default value.
 */
package jp.eldetix.net;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * C2S/S2C パケットペイロード定義とコーデック。
 * <ul>
 *   <li>S2C {@link StatePayload} ─ 自分の選択・キット一覧・推奨セットを送る</li>
 *   <li>S2C {@link OpenGuiPayload} ─ サーバーからGUIを開く指示</li>
 *   <li>S2C {@link DuelInvitePayload} ─ デュエル申込/取り消しを通知する</li>
 *   <li>S2C {@link BossListPayload} ─ BOSS一覧の同期</li>
 *   <li>C2S {@link ActionPayload} ─ GUIの操作</li>
 * </ul>
 */
public final class LoadoutPayloads {

    /**
     * The class only holds nested records and the id helper, so the private constructor keeps it
     * from being instantiated.
     */
    private LoadoutPayloads() {}

    /**
     * Builds each payload's type id under the fixed "eldetix" namespace; for example, id("state")
     * yields eldetix:state. Each payload passes its own path so that no two TYPE values share an
     * id.
     */
    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("eldetix", path);
    }

    // ─── S2C: GUI起動指示 ──────────────────────────────────────────────────────
    public record OpenGuiPayload(String screen) implements CustomPacketPayload {
        /**
         * type() returns this TYPE, which is how the networking layer tells this payload apart
         * from others and selects its codec.
         */
        public static final Type<OpenGuiPayload> TYPE = new Type<>(id("open_gui"));
        /**
         * composite writes screen as a length-prefixed UTF-8 string and, on decode, hands the
         * string straight to the canonical constructor.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenGuiPayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, OpenGuiPayload::screen, OpenGuiPayload::new);
        /**
         * Every payload's type() returns its own static TYPE, so the id never varies per instance.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // ─── S2C: デュエル申込（イベント） ─────────────────────────────────────────
    /**
     * デュエル申込/取り消しの通知イベント。
     * active=true: from からの申込、false: 申込の撤回。
     */
    public record DuelInvitePayload(boolean active, UUID from, String name, int seconds) implements CustomPacketPayload {
        public static final Type<DuelInvitePayload> TYPE = new Type<>(id("duel_invite"));
        /**
         * composite writes the pairs in the listed order (active, from, name, seconds) and reads
         * them back in that order into the constructor. Reordering the pairs changes the wire
         * format for both sides at once. from is always written as a full UUID, including when
         * active is false.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, DuelInvitePayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, DuelInvitePayload::active,
                UUIDUtil.STREAM_CODEC, DuelInvitePayload::from,
                ByteBufCodecs.STRING_UTF8, DuelInvitePayload::name,
                ByteBufCodecs.VAR_INT, DuelInvitePayload::seconds,
                DuelInvitePayload::new);
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // ─── S2C: BOSS一覧（完全同期） ─────────────────────────────────────────────
    /**
     * BOSS一覧の1エントリ。
     */
    public record BossInfo(String id, String name, String entity, String structure,
                           boolean active, int participants, int maxPlayers, boolean coOpEnabled) {
    }

    /**
     * Sends the enabled flag and the complete boss list in one packet, not a change set.
     */
    public record BossListPayload(boolean enabled, List<BossInfo> bosses) implements CustomPacketPayload {
        public static final Type<BossListPayload> TYPE = new Type<>(id("boss_list"));
        /**
         * EMPTY is the disabled state with an immutable empty list, usable as a default before any
         * real list arrives.
         */
        public static final BossListPayload EMPTY = new BossListPayload(false, List.of());

        /**
         * Layout is one boolean, a VarInt entry count, and then eight fields per BossInfo in
         * record order: four strings, a boolean, two VarInts and a boolean.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, BossListPayload> CODEC =
                new StreamCodec<>() {
                    @Override
                    public BossListPayload decode(RegistryFriendlyByteBuf buf) {
                        boolean enabled = buf.readBoolean();
                        // The count bounds the loop. With a count of 0 the result is an empty list
                        // and nothing further is read.
                        int n = buf.readVarInt();
                        List<BossInfo> list = new ArrayList<>(n);
                        for (int i = 0; i < n; i++) {
                            // Java evaluates constructor arguments left to right, so these reads
                            // consume id, name, entity, structure, active, participants,
                            // maxPlayers and coOpEnabled in the same order encode writes them.
                            // Swapping two arguments here would silently misassign fields.
                            list.add(new BossInfo(buf.readUtf(), buf.readUtf(), buf.readUtf(),
                                    buf.readUtf(), buf.readBoolean(), buf.readVarInt(), buf.readVarInt(),
                                    buf.readBoolean()));
                        }
                        return new BossListPayload(enabled, list);
                    }

                    @Override
                    public void encode(RegistryFriendlyByteBuf buf, BossListPayload p) {
                        buf.writeBoolean(p.enabled());
                        // The size is written before the entries so that decode knows how many
                        // eight-field groups follow.
                        buf.writeVarInt(p.bosses().size());
                        for (BossInfo b : p.bosses()) {
                            buf.writeUtf(b.id());
                            buf.writeUtf(b.name());
                            buf.writeUtf(b.entity());
                            buf.writeUtf(b.structure());
                            buf.writeBoolean(b.active());
                            buf.writeVarInt(b.participants());
                            buf.writeVarInt(b.maxPlayers());
                            buf.writeBoolean(b.coOpEnabled());
                        }
                    }
                };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // ─── S2C: 観戦HUD状態 ──────────────────────────────────────────────────────
    /**
     * 観戦HUD用の対戦者状態スナップショット（体力・スタミナ・ゲージ）。
     */
    public record SpectatorGauge(String label, float value, float max, int stack, int maxStack,
                                 boolean innate) {
    }

    /**
     * Each fighter carries its own gauge list, so the wire format nests one counted list inside
     * another.
     */
    public record SpectatorFighter(UUID id, String name, float health, float maxHealth,
                                   float stamina, float maxStamina,
                                   List<SpectatorGauge> gauges) {
    }

    public record SpectatorStatePayload(boolean active, String cameraMode,
                                        UUID playerA, UUID playerB,
                                        List<SpectatorFighter> fighters) implements CustomPacketPayload {
        public static final Type<SpectatorStatePayload> TYPE = new Type<>(id("spectator_state"));
        /**
         * EMPTY describes an inactive view in "free" camera mode with no fighters. decode reads
         * the two player UUIDs unconditionally, so even this value must carry both.
         */
        public static final SpectatorStatePayload EMPTY =
                new SpectatorStatePayload(false, "free", new UUID(0, 0), new UUID(0, 0), List.of());

        /**
         * Layout is active, cameraMode, playerA, playerB, then a VarInt fighter count. Each
         * fighter is followed by its own VarInt gauge count and gauges.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SpectatorStatePayload> CODEC =
                new StreamCodec<>() {
                    @Override
                    public SpectatorStatePayload decode(RegistryFriendlyByteBuf buf) {
                        boolean active = buf.readBoolean();
                        String mode = buf.readUtf();
                        UUID a = UUIDUtil.STREAM_CODEC.decode(buf);
                        UUID b = UUIDUtil.STREAM_CODEC.decode(buf);
                        // The outer count covers fighters only; each fighter's gauges are counted
                        // separately by gn.
                        int n = buf.readVarInt();
                        List<SpectatorFighter> fighters = new ArrayList<>(n);
                        for (int i = 0; i < n; i++) {
                            UUID id = UUIDUtil.STREAM_CODEC.decode(buf);
                            String name = buf.readUtf();
                            float hp = buf.readFloat();
                            float mhp = buf.readFloat();
                            float st = buf.readFloat();
                            float mst = buf.readFloat();
                            // The per-fighter gauge count is read after the four floats, matching
                            // where encode writes it. Example: two fighters with 3 and 0 gauges
                            // produce fighter count 2, then fighter one with gauge count 3 and
                            // three gauges, then fighter two with gauge count 0.
                            int gn = buf.readVarInt();
                            List<SpectatorGauge> gs = new ArrayList<>(gn);
                            for (int j = 0; j < gn; j++) {
                                // Left-to-right argument evaluation makes these reads match
                                // encode's order of label, value, max, stack, maxStack and innate.
                                gs.add(new SpectatorGauge(buf.readUtf(), buf.readFloat(), buf.readFloat(),
                                        buf.readVarInt(), buf.readVarInt(), buf.readBoolean()));
                            }
                            fighters.add(new SpectatorFighter(id, name, hp, mhp, st, mst, gs));
                        }
                        return new SpectatorStatePayload(active, mode, a, b, fighters);
                    }

                    @Override
                    public void encode(RegistryFriendlyByteBuf buf, SpectatorStatePayload p) {
                        // Writes the header fields first, so that decode can read them before it
                        // reaches any counted list.
                        buf.writeBoolean(p.active());
                        buf.writeUtf(p.cameraMode());
                        UUIDUtil.STREAM_CODEC.encode(buf, p.playerA());
                        UUIDUtil.STREAM_CODEC.encode(buf, p.playerB());
                        buf.writeVarInt(p.fighters().size());
                        for (SpectatorFighter f : p.fighters()) {
                            UUIDUtil.STREAM_CODEC.encode(buf, f.id());
                            buf.writeUtf(f.name());
                            buf.writeFloat(f.health());
                            buf.writeFloat(f.maxHealth());
                            buf.writeFloat(f.stamina());
                            buf.writeFloat(f.maxStamina());
                            buf.writeVarInt(f.gauges().size());
                            for (SpectatorGauge g : f.gauges()) {
                                buf.writeUtf(g.label());
                                buf.writeFloat(g.value());
                                buf.writeFloat(g.max());
                                buf.writeVarInt(g.stack());
                                buf.writeVarInt(g.maxStack());
                                buf.writeBoolean(g.innate());
                            }
                        }
                    }
                };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // ─── S2C: 観戦可能なデュエル一覧 ───────────────────────────────────────────
    /**
     * 観戦可能なデュエル（両者の名前）。
     */
    public record SpectatableDuel(String playerA, String playerB) {
    }

    /**
     * The list holds only pairs of names, sent as a VarInt count followed by two strings per duel.
     */
    public record SpectatableDuelsPayload(List<SpectatableDuel> duels) implements CustomPacketPayload {
        public static final Type<SpectatableDuelsPayload> TYPE = new Type<>(id("spectatable_duels"));
        /**
         * EMPTY holds an immutable empty list and is encoded as a single VarInt 0.
         */
        public static final SpectatableDuelsPayload EMPTY = new SpectatableDuelsPayload(List.of());

        public static final StreamCodec<RegistryFriendlyByteBuf, SpectatableDuelsPayload> CODEC =
                new StreamCodec<>() {
                    @Override
                    public SpectatableDuelsPayload decode(RegistryFriendlyByteBuf buf) {
                        int n = buf.readVarInt();
                        List<SpectatableDuel> list = new ArrayList<>(n);
                        for (int i = 0; i < n; i++) {
                            // playerA is read before playerB because arguments are evaluated left
                            // to right, matching encode.
                            list.add(new SpectatableDuel(buf.readUtf(), buf.readUtf()));
                        }
                        return new SpectatableDuelsPayload(list);
                    }

                    @Override
                    public void encode(RegistryFriendlyByteBuf buf, SpectatableDuelsPayload p) {
                        buf.writeVarInt(p.duels().size());
                        for (SpectatableDuel d : p.duels()) {
                            buf.writeUtf(d.playerA());
                            buf.writeUtf(d.playerB());
                        }
                    }
                };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // ─── S2C: 自分の状態 ───────────────────────────────────────────────────────
    /**
     * @param main メイン武器 ItemStack（空の場合あり）
     * @param sub  サブ武器 ItemStack（空の場合あり）
     */
    public record KitInfo(String id, String name, boolean ready, ItemStack main, ItemStack sub) {
    }

    public record RecInfo(String id, String name, List<String> lore, List<String> skillIds) {
    }

    /**
     * Carries the selected kit, the slot selection, the kit list, two RecInfo lists, an edit flag
     * and an excluded-id list. Each list is encoded with its own count.
     */
    public record StatePayload(String selectedKitId, String selectedKitName,
                               List<String> selection, List<KitInfo> kits,
                               List<RecInfo> recommendations, List<RecInfo> mySets, boolean canEdit,
                               List<String> excluded) implements CustomPacketPayload {
        public static final Type<StatePayload> TYPE = new Type<>(id("state"));
        /**
         * EMPTY has no selected kit, no kits or sets, canEdit false, and the seven-slot blank
         * selection.
         */
        public static final StatePayload EMPTY = new StatePayload("", "", blankSelection(), List.of(), List.of(), List.of(), false, List.of());

        /**
         * Returns a new immutable list of seven empty strings. The codec does not enforce this
         * size and sends whatever length selection has.
         */
        public static List<String> blankSelection() {
            return List.of("", "", "", "", "", "", "");
        }

        /**
         * Field order on the wire is kit id, kit name, selection, kits, recommendations, mySets,
         * canEdit, excluded. encode and decode below must keep exactly this sequence.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, StatePayload> CODEC = new StreamCodec<>() {
            @Override
            public StatePayload decode(RegistryFriendlyByteBuf buf) {
                String kitId = buf.readUtf();
                String kitName = buf.readUtf();
                // decode builds mutable ArrayLists, while EMPTY and blankSelection hold immutable
                // lists, so code that edits a payload's lists cannot assume either kind.
                List<String> selection = new ArrayList<>();
                int n = buf.readVarInt();
                for (int i = 0; i < n; i++) selection.add(buf.readUtf());
                List<KitInfo> kits = new ArrayList<>();
                int k = buf.readVarInt();
                for (int i = 0; i < k; i++) {
                    String id = buf.readUtf();
                    String name = buf.readUtf();
                    boolean ready = buf.readBoolean();
                    // OPTIONAL_STREAM_CODEC accepts empty stacks, which lets main or sub be
                    // absent. Encoding items needs registry access, which is why every codec here
                    // is typed on RegistryFriendlyByteBuf.
                    ItemStack main = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
                    ItemStack sub = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
                    kits.add(new KitInfo(id, name, ready, main, sub));
                }
                // The same helper reads both lists. recommendations must come before mySets
                // because encode writes them in that order, and swapping them would exchange the
                // two lists.
                List<RecInfo> recs = readRecs(buf);
                List<RecInfo> mySets = readRecs(buf);
                boolean canEdit = buf.readBoolean();
                List<String> excluded = new ArrayList<>();
                int ex = buf.readVarInt();
                for (int i = 0; i < ex; i++) excluded.add(buf.readUtf());
                return new StatePayload(kitId, kitName, selection, kits, recs, mySets, canEdit, excluded);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, StatePayload p) {
                buf.writeUtf(p.selectedKitId());
                buf.writeUtf(p.selectedKitName());
                buf.writeVarInt(p.selection().size());
                for (String s : p.selection()) buf.writeUtf(s);
                // Each kit is written as id, name, ready, main stack and sub stack, matching the
                // variable order in decode.
                buf.writeVarInt(p.kits().size());
                for (KitInfo kit : p.kits()) {
                    buf.writeUtf(kit.id());
                    buf.writeUtf(kit.name());
                    buf.writeBoolean(kit.ready());
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, kit.main());
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, kit.sub());
                }
                writeRecs(buf, p.recommendations());
                writeRecs(buf, p.mySets());
                buf.writeBoolean(p.canEdit());
                buf.writeVarInt(p.excluded().size());
                for (String id : p.excluded()) buf.writeUtf(id);
            }

            // Reads a VarInt count of RecInfo entries, each as id, name, a counted lore list and a
            // counted skill-id list. Example: one entry with 2 lore lines and 3 skills reads count
            // 1, id, name, 2, two lines, 3, three ids.
            private List<RecInfo> readRecs(RegistryFriendlyByteBuf buf) {
                List<RecInfo> recs = new ArrayList<>();
                int r = buf.readVarInt();
                for (int i = 0; i < r; i++) {
                    String id = buf.readUtf();
                    String name = buf.readUtf();
                    List<String> lore = new ArrayList<>();
                    int l = buf.readVarInt();
                    for (int j = 0; j < l; j++) lore.add(buf.readUtf());
                    List<String> ids = new ArrayList<>();
                    int s = buf.readVarInt();
                    for (int j = 0; j < s; j++) ids.add(buf.readUtf());
                    recs.add(new RecInfo(id, name, lore, ids));
                }
                return recs;
            }

            // Mirrors readRecs field for field; any change to one must be made to the other.
            private void writeRecs(RegistryFriendlyByteBuf buf, List<RecInfo> recs) {
                buf.writeVarInt(recs.size());
                for (RecInfo rec : recs) {
                    buf.writeUtf(rec.id());
                    buf.writeUtf(rec.name());
                    buf.writeVarInt(rec.lore().size());
                    for (String line : rec.lore()) buf.writeUtf(line);
                    buf.writeVarInt(rec.skillIds().size());
                    for (String id : rec.skillIds()) buf.writeUtf(id);
                }
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // ─── C2S: GUI操作 ──────────────────────────────────────────────────────────
    public record ActionPayload(String kind, String arg, int num) implements CustomPacketPayload {
        /**
         * kind and arg travel as UTF-8 strings and num as a VarInt, in that order. A num from 0 to
         * 127 takes one byte, while a negative num takes five.
         */
        public static final Type<ActionPayload> TYPE = new Type<>(id("action"));
        /**
         * kind: 操作の種類、arg / num: 操作の引数。
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ActionPayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, ActionPayload::kind,
                ByteBufCodecs.STRING_UTF8, ActionPayload::arg,
                ByteBufCodecs.VAR_INT, ActionPayload::num,
                ActionPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record SaveSetPayload(String scope, String id, String name, List<String> skills) implements CustomPacketPayload {
        /**
         * The record's own component accessor id() would hide the outer id(String) here, so the
         * call is qualified with LoadoutPayloads.
         */
        public static final Type<SaveSetPayload> TYPE = new Type<>(LoadoutPayloads.id("save_set"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SaveSetPayload> CODEC = new StreamCodec<>() {
            // Reads scope, id and name, then the skill count. With a count of 20 the loop stops
            // after 16 strings, so the decoded record holds at most 16 skills.
            @Override
            public SaveSetPayload decode(RegistryFriendlyByteBuf buf) {
                String scope = buf.readUtf();
                String id = buf.readUtf();
                String name = buf.readUtf();
                List<String> skills = new ArrayList<>();
                int n = buf.readVarInt();
                // 最大16件まで読み込む
                for (int i = 0; i < n && i < 16; i++) skills.add(buf.readUtf());
                return new SaveSetPayload(scope, id, name, skills);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, SaveSetPayload payload) {
                buf.writeUtf(payload.scope());
                buf.writeUtf(payload.id());
                buf.writeUtf(payload.name());
                buf.writeVarInt(payload.skills().size());
                for (String s : payload.skills()) buf.writeUtf(s);
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
