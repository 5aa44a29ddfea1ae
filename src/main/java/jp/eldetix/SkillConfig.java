/*
 * Builds the list of loadout skills from Epic Fight's skill registry, stores each player's skill
 * choices per kit in memory, and writes those choices into the player's Epic Fight skill slots.
 * reload loads the exclusions, refills SKILLS, then blanks stored choices that no longer resolve
 * to a known skill. setSlot, clearSlot and applyRecommendation change Selection objects held in
 * SELECTED. isComplete, selectedCount and selectedIds read them. applySelected and removeSelected
 * write to the player's Epic Fight slots and send sync packets.
 */
package jp.eldetix;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.fml.loading.FMLPaths;

import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.registry.EpicFightRegistries;
import yesman.epicfight.skill.SkillCategories;
import yesman.epicfight.skill.SkillCategory;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public final class SkillConfig {
    private static final Path PATH = FMLPaths.CONFIGDIR.get().resolve("eldetix-skills.txt");
    /**
     * Keyed by the skill's registry id string. It is rebuilt on every reload, and every lookup of
     * a selected id goes through it.
     */
    private static final Map<String, Skill> SKILLS = new LinkedHashMap<>();
    /**
     * Maps player UUID to kit id to Selection. Only getMutableSelection adds entries; getSelection
     * reads without creating anything.
     */
    private static final Map<UUID, Map<String, Selection>> SELECTED = new ConcurrentHashMap<>();

    private SkillConfig() {}

    /**
     * Loadout categories with a config key, a Japanese display label and a slot count; only
     * PASSIVE has more than one slot.
     */
    public enum Category {
        DODGE("dodge", "回避", 1),
        GUARD("guard", "ガード", 1),
        PASSIVE("passive", "パッシブ", 3),
        IDENTITY("identity", "アイデンティティ", 1),
        MOBILITY("mobility", "モビリティ", 1);

        private final String key;
        private final String display;
        private final int slots;
        Category(String key, String display, int slots) { this.key=key; this.display=display; this.slots=slots; }
        public String key() { return key; }
        public String display() { return display; }
        public int slots() { return slots; }

        /**
         * Exact identity match against Epic Fight's category constants; MOBILITY pairs with Epic
         * Fight's MOVER category.
         */
        public boolean matches(SkillCategory category) {
            return switch (this) {
                case DODGE -> category == SkillCategories.DODGE;
                case GUARD -> category == SkillCategories.GUARD;
                case PASSIVE -> category == SkillCategories.PASSIVE;
                case IDENTITY -> category == SkillCategories.IDENTITY;
                case MOBILITY -> category == SkillCategories.MOVER;
            };
        }

        /**
         * passiveSlot is clamped to 1..3 and used only for PASSIVE, so 0 gives PASSIVE1 and 7
         * gives PASSIVE3; other categories ignore it.
         */
        public SkillSlot slot(int passiveSlot) {
            return switch (this) {
                case DODGE -> SkillSlots.DODGE;
                case GUARD -> SkillSlots.GUARD;
                case PASSIVE -> switch (Math.max(1, Math.min(3, passiveSlot))) {
                    case 1 -> SkillSlots.PASSIVE1;
                    case 2 -> SkillSlots.PASSIVE2;
                    default -> SkillSlots.PASSIVE3;
                };
                case IDENTITY -> SkillSlots.IDENTITY;
                case MOBILITY -> SkillSlots.MOVER;
            };
        }
    }

    /**
     * Writes a header-only file when none exists and leaves an existing file untouched; an
     * IOException is logged, not thrown.
     */
    public static void ensureConfigExists() {
        try {
            Files.createDirectories(PATH.getParent());
            if (!Files.exists(PATH)) Files.writeString(PATH,
                    "# PvP Loadout skill settings\n" +
                            "# Skill entries are discovered automatically from Epic Fight's Skill registry.\n" +
                            "# WoM skills are included automatically when Weapons of Miracles is installed.\n" +
                            "# You do not need to enter each Skill ID here.\n" +
                            "# Current categories: dodge, guard, passive, identity, mobility\n" +
                            "# Passive selection has 3 slots.\n",
                    StandardCharsets.UTF_8);
        } catch (IOException e) { System.err.println("[PvP Loadout] Could not create skills config: " + e.getMessage()); }
    }

    /**
     * Order matters: exclusions must be loaded before the scan so isExcluded sees current entries,
     * and clearMissingSelections must run after SKILLS is refilled. If the scan throws partway,
     * SKILLS keeps what was added so far and the pruning step is skipped.
     */
    public static void reload(MinecraftServer server) {
        ensureConfigExists();
        SkillExclusions.load();
        SKILLS.clear();
        try {
            for (yesman.epicfight.skill.Skill skill : EpicFightRegistries.SKILL) {
                if (skill == null || skill == yesman.epicfight.skill.Skill.EMPTY) continue;
                Category category = fromEpicFightCategory(skill.getCategory());
                // Skills outside the five loadout categories are never offered.
                if (category == null) continue;
                ResourceLocation registryName = skill.getRegistryName();
                if (registryName == null) continue;
                String id = registryName.toString();
                // Excluded ids are recorded so the log line below can report how many were
                // skipped.
                if (SkillExclusions.isExcluded(skill)) {
                    SkillExclusions.remember(id);
                    continue;
                }
                String name;
                // Resolving the display name can throw, so the registry id is used as the name
                // when it throws or gives a blank string.
                try { name = skill.getDisplayName().getString(); }
                catch (Exception ignored) { name = id; }
                if (name == null || name.isBlank()) name = id;
                // A repeated id overwrites the earlier entry.
                SKILLS.put(id, new Skill(id, category, name, skill));
            }
            clearMissingSelections();
            System.out.println("[PvP Loadout] Auto-detected " + SKILLS.size() + " loadout skills from Epic Fight registry (" + SkillExclusions.excludedIds().size() + " excluded).");
        } catch (Exception e) {
            System.err.println("[PvP Loadout] Could not scan Epic Fight Skill registry: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static Category fromEpicFightCategory(SkillCategory category) {
        // Returns the first category in declaration order that matches, or null when none does.
        for (Category value : Category.values()) if (value.matches(category)) return value;
        return null;
    }

    /**
     * Returns a new list of that category's skills, sorted by id string, on each call.
     */
    public static List<Skill> getSkills(Category category) {
        return SKILLS.values().stream().filter(s -> s.category == category).sorted(Comparator.comparing(Skill::id)).toList();
    }

    public static Skill get(String id) { return SKILLS.get(id); }
    /**
     * When nothing is stored, this returns a fresh blank Selection that is not kept, so changes to
     * it are lost; writers use getMutableSelection.
     */
    public static Selection getSelection(UUID player, String kitId) { return SELECTED.getOrDefault(player, Map.of()).getOrDefault(kitId, new Selection()); }

    /**
     * Every slot must be non-blank and must also resolve in the current SKILLS to a skill of the
     * slot's category.
     */
    public static boolean isComplete(UUID player, String kitId) {
        Selection s = getSelection(player, kitId);
        return !s.dodge.isBlank() && !s.guard.isBlank() && !s.passive1.isBlank() && !s.passive2.isBlank() && !s.passive3.isBlank() && !s.identity.isBlank() && !s.mobility.isBlank() && allValid(s);
    }

    /**
     * Counts non-blank slots only, from 0 to 7, without checking that the ids still resolve.
     */
    public static int selectedCount(UUID player, String kitId) {
        Selection s = getSelection(player, kitId); int count = 0;
        if (!s.dodge.isBlank()) count++;
        if (!s.guard.isBlank()) count++;
        if (!s.passive1.isBlank()) count++;
        if (!s.passive2.isBlank()) count++;
        if (!s.passive3.isBlank()) count++;
        if (!s.identity.isBlank()) count++;
        if (!s.mobility.isBlank()) count++;
        return count;
    }

    private static boolean allValid(Selection s) {
        return matches(Category.DODGE, s.dodge) && matches(Category.GUARD, s.guard)
                && matches(Category.PASSIVE, s.passive1) && matches(Category.PASSIVE, s.passive2) && matches(Category.PASSIVE, s.passive3)
                && matches(Category.IDENTITY, s.identity) && matches(Category.MOBILITY, s.mobility);
    }

    /**
     * Blank or unknown ids give false because SKILLS.get returns null for them.
     */
    private static boolean matches(Category category, String id) {
        Skill skill = SKILLS.get(id); return skill != null && skill.category == category;
    }

    /**
     * An id that is unknown or of another category is ignored silently.
     */
    public static void setSlot(UUID player, String kitId, Category category, int passiveSlot, String skillId) {
        Skill skill = SKILLS.get(skillId); if (skill == null || skill.category != category) return;
        Selection s = getMutableSelection(player, kitId);
        if (category == Category.PASSIVE) {
            // The same passive cannot sit in two slots. If X is in passive1 and is set to slot 3,
            // passive1 is cleared and passive3 becomes X.
            int target = Math.max(1, Math.min(3, passiveSlot));
            if (skillId.equals(s.passive1) && target != 1) s.passive1 = "";
            if (skillId.equals(s.passive2) && target != 2) s.passive2 = "";
            if (skillId.equals(s.passive3) && target != 3) s.passive3 = "";
            if (target == 1) s.passive1 = skillId;
            if (target == 2) s.passive2 = skillId;
            if (target == 3) s.passive3 = skillId;
            normalizeDuplicatePassives(s);
        } else {
            switch (category) {
                case DODGE -> s.dodge = skillId;
                case GUARD -> s.guard = skillId;
                case IDENTITY -> s.identity = skillId;
                case MOBILITY -> s.mobility = skillId;
                default -> {}
            }
        }
    }

    /**
     * Creates an empty stored selection if none exists; passiveSlot is clamped to 1..3 as in
     * setSlot.
     */
    public static void clearSlot(UUID player, String kitId, Category category, int passiveSlot) {
        Selection s = getMutableSelection(player, kitId);
        if (category == Category.PASSIVE) {
            switch (Math.max(1, Math.min(3, passiveSlot))) {
                case 1 -> s.passive1 = ""; case 2 -> s.passive2 = ""; case 3 -> s.passive3 = ""; default -> {}
            }
            return;
        }
        switch (category) {
            case DODGE -> s.dodge = ""; case GUARD -> s.guard = ""; case IDENTITY -> s.identity = ""; case MOBILITY -> s.mobility = ""; default -> {}
        }
    }

    private static Selection getMutableSelection(UUID player, String kitId) {
        // Creates the player's kit map and the kit's Selection lazily, so the returned object is
        // the stored one.
        return SELECTED.computeIfAbsent(player, ignored -> new ConcurrentHashMap<>()).computeIfAbsent(kitId, ignored -> new Selection());
    }

    /**
     * Overwrites all seven slots. Each recommended id is kept only if it resolves to a skill of
     * the right category, and anything else becomes blank.
     */
    public static void applyRecommendation(UUID player, String kitId, RecommendationConfig.Recommendation recommendation) {
        Selection s = getMutableSelection(player, kitId);
        s.dodge = validOrBlank(recommendation.dodge(), Category.DODGE);
        s.guard = validOrBlank(recommendation.guard(), Category.GUARD);
        s.passive1 = validOrBlank(recommendation.passive1(), Category.PASSIVE);
        s.passive2 = validOrBlank(recommendation.passive2(), Category.PASSIVE);
        s.passive3 = validOrBlank(recommendation.passive3(), Category.PASSIVE);
        s.identity = validOrBlank(recommendation.identity(), Category.IDENTITY);
        s.mobility = validOrBlank(recommendation.mobility(), Category.MOBILITY);
        // Removes repeated passives. For example, A, A, B becomes A, "", B.
        normalizeDuplicatePassives(s);
    }

    private static String validOrBlank(String id, Category category) { return matches(category, id) ? id : ""; }
    /**
     * Keeps the earliest slot for a repeated id. A, A, A becomes A, "", "", and "", A, A becomes
     * "", A, "".
     */
    private static void normalizeDuplicatePassives(Selection s) {
        if (s.passive1.equals(s.passive2)) s.passive2 = "";
        if (s.passive1.equals(s.passive3)) s.passive3 = "";
        if (s.passive2.equals(s.passive3)) s.passive3 = "";
    }

    public static List<String> selectedIds(UUID player, String kitId) {
        Selection s = getSelection(player, kitId);
        // Order is dodge, guard, the three passives, identity, mobility, with blank slots dropped.
        return List.of(s.dodge, s.guard, s.passive1, s.passive2, s.passive3, s.identity, s.mobility).stream().filter(id -> id != null && !id.isBlank()).toList();
    }

    /**
     * Applies the slots one at a time. A blank or invalid choice leaves that Epic Fight slot
     * unchanged rather than emptying it, and a failed slot is reported to the player without
     * stopping the others.
     */
    public static void applySelected(ServerPlayer player, String kitId) {
        Selection s = getSelection(player.getUUID(), kitId);
        ServerPlayerPatch patch = EpicFightCapabilities.getServerPlayerPatch(player);
        if (patch == null) {
            player.sendSystemMessage(Component.literal("Epic Fightのプレイヤー情報を取得できませんでした。")); return;
        }
        applyToSlot(player, patch, SkillSlots.DODGE, s.dodge, Category.DODGE);
        applyToSlot(player, patch, SkillSlots.GUARD, s.guard, Category.GUARD);
        applyToSlot(player, patch, SkillSlots.PASSIVE1, s.passive1, Category.PASSIVE);
        applyToSlot(player, patch, SkillSlots.PASSIVE2, s.passive2, Category.PASSIVE);
        applyToSlot(player, patch, SkillSlots.PASSIVE3, s.passive3, Category.PASSIVE);
        applyToSlot(player, patch, SkillSlots.IDENTITY, s.identity, Category.IDENTITY);
        applyToSlot(player, patch, SkillSlots.MOVER, s.mobility, Category.MOBILITY);
    }

    /**
     * Empties all seven slots the loadout uses, whatever skills they currently hold.
     */
    public static void removeSelected(ServerPlayer player, String kitId) {
        ServerPlayerPatch patch = EpicFightCapabilities.getServerPlayerPatch(player);
        if (patch == null) return;
        // 対応する Epic Fight スロットだけを空にします。
        clearEpicFightSlot(player, patch, SkillSlots.DODGE);
        clearEpicFightSlot(player, patch, SkillSlots.GUARD);
        clearEpicFightSlot(player, patch, SkillSlots.PASSIVE1);
        clearEpicFightSlot(player, patch, SkillSlots.PASSIVE2);
        clearEpicFightSlot(player, patch, SkillSlots.PASSIVE3);
        clearEpicFightSlot(player, patch, SkillSlots.IDENTITY);
        clearEpicFightSlot(player, patch, SkillSlots.MOVER);
    }

    private static void applyToSlot(ServerPlayer player, ServerPlayerPatch patch, SkillSlot slot, String id, Category category) {
        // Checks the category again against the current SKILLS, so a stale id changes nothing.
        Skill wrapped = SKILLS.get(id); if (wrapped == null || wrapped.epicSkill == null || wrapped.category != category) return;
        SkillContainer container = patch.getPlayerSkills().getSkillContainerFor(slot); if (container == null) return;
        if (!container.setSkill(wrapped.epicSkill)) { player.sendSystemMessage(Component.literal("スキルを適用できませんでした: " + id)); return; }
        // Skills in learnable categories are also added to the player's learned skills after being
        // set.
        if (wrapped.epicSkill.getCategory().learnable()) patch.getPlayerSkills().addLearnedSkill(wrapped.epicSkill);
        // Sync runs only after a successful setSkill.
        sync(container, player);
    }

    private static void clearEpicFightSlot(ServerPlayer player, ServerPlayerPatch patch, SkillSlot slot) {
        // Slots that are missing or already empty are skipped, so no packet is sent for them.
        SkillContainer container = patch.getPlayerSkills().getSkillContainerFor(slot); if (container == null || container.getSkill() == null) return;
        container.setSkill(null); sync(container, player);
    }
    /**
     * Two packets are sent: one to the owning player and one to players tracking that player's
     * entity.
     */
    private static void sync(SkillContainer container, ServerPlayer player) {
        EpicFightNetworkManager.sendToPlayer(container.createSyncPacketToLocalPlayer(), player);
        EpicFightNetworkManager.sendToAllPlayerTrackingThisEntity(container.createSyncPacketToRemotePlayer(), player);
    }

    /**
     * Drops the player's choices for every kit at once.
     */
    public static void clearSelection(UUID player) { SELECTED.remove(player); }
    /**
     * Blanks every slot whose id does not resolve in the current SKILLS with the matching
     * category, then removes repeated passives. reload calls this after rescanning the registry.
     */
    public static void clearMissingSelections() {
        for (Map<String,Selection> byKit : SELECTED.values()) for (Selection s : byKit.values()) {
            if (!matches(Category.DODGE, s.dodge)) s.dodge=""; if (!matches(Category.GUARD, s.guard)) s.guard="";
            if (!matches(Category.PASSIVE, s.passive1)) s.passive1=""; if (!matches(Category.PASSIVE, s.passive2)) s.passive2=""; if (!matches(Category.PASSIVE, s.passive3)) s.passive3="";
            if (!matches(Category.IDENTITY, s.identity)) s.identity=""; if (!matches(Category.MOBILITY, s.mobility)) s.mobility="";
            normalizeDuplicatePassives(s);
        }
    }

    /**
     * Fields start as "" and this class assigns them only "" or ids found in SKILLS. The blank
     * string means an empty slot.
     */
    public static final class Selection { String dodge="", guard="", passive1="", passive2="", passive3="", identity="", mobility=""; public String dodge(){return dodge;} public String guard(){return guard;} public String passive1(){return passive1;} public String passive2(){return passive2;} public String passive3(){return passive3;} public String identity(){return identity;} public String mobility(){return mobility;} }
    /**
     * epicSkill is the registry object that applyToSlot installs and texture reads its icon from.
     */
    public record Skill(String id, Category category, String name, yesman.epicfight.skill.Skill epicSkill) {
        /**
         * Builds an enchanted-book icon named after the skill, with a Japanese "selected" prefix
         * when selected. Its lore has two lines: the registry id, then either a "selected" note or
         * a prompt to click.
         */
        public ItemStack displayStack(boolean selected) { ItemStack stack = new ItemStack(Items.ENCHANTED_BOOK); stack.set(DataComponents.CUSTOM_NAME, Component.literal((selected?"[選択中] ":"") + name)); List<Component> lines=new ArrayList<>(); lines.add(Component.literal(id)); lines.add(Component.literal(selected?"選択中":"クリックして選択")); stack.set(DataComponents.LORE, new ItemLore(lines)); return stack; }
        public ResourceLocation texture(){ return epicSkill.getSkillTexture(); }
    }
    public record SlotInfo(String key, String label, String id) {}
}
