/*
 * Loads PvP kit definitions from a sectioned key=value text file in the config directory, and
 * remembers which kit each player has picked. reload rebuilds everything: lines go into MutableKit
 * builders, and the optional [common] section goes into a shared Common holder. Once the whole
 * file is read, each builder is frozen into an immutable Kit, merging in common armor and main
 * components. The parsed kits live in KITS in file order, which getKits hands out as a snapshot.
 * Selections in SELECTED are keyed by player UUID and hold kit ids, so they must be pruned
 * whenever the kit set changes.
 */
package jp.eldetix;

import com.mojang.brigadier.StringReader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.arguments.item.ItemParser;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;

public final class KitConfig {
    private static final Path PATH = FMLPaths.CONFIGDIR.get().resolve("eldetix-kits.txt");
    /**
     * Insertion-ordered, so the list from getKits follows the file order. If a kit id appears
     * twice, the later section replaces the earlier value but keeps the first position.
     */
    private static final Map<String, Kit> KITS = new LinkedHashMap<>();
    /**
     * Stores kit ids rather than Kit objects, so after a reload a selection resolves to the newly
     * parsed kit with that id.
     */
    private static final Map<UUID, String> SELECTED = new ConcurrentHashMap<>();
    /**
     * Replaced on every reload, so values from an earlier file never carry over.
     */
    private static Common common = new Common();

    private KitConfig() {
    }

    /**
     * Writes the sample file only when none exists, so an edited file is never overwritten. An I/O
     * failure is only logged, and reload then finds no file and leaves the kit list empty.
     */
    public static void ensureConfigExists() {
        try {
            Files.createDirectories(PATH.getParent());
            if (!Files.exists(PATH)) {
                Files.write(PATH, List.of(
                        "# PvP Loadout kits",
                        "# Add as many [kit_*] sections as you want.",
                        "# Existing v0.x/v1.0 kit files are still accepted.",
                        "# main = first inventory slot (hotbar slot 1)",
                        "# sub  = offhand (kept per-Kit on purpose)",
                        "# consumable = one item given immediately before the countdown; repeat the key for more items",
                        "# For a stack: COUNT|ITEM",
                        "# [common] is optional: armor is shared by every Kit; main_components are appended to each main item.",
                        "# If a Kit explicitly sets head/chest/legs/feet, that legacy per-Kit value overrides the common value.",
                        "",
                        "[common]",
                        "head=minecraft:leather_helmet",
                        "chest=minecraft:leather_chestplate",
                        "legs=minecraft:leather_leggings",
                        "feet=minecraft:leather_boots",
                        "main_components=",
                        "",
                        "[kit_1]",
                        "name=Example Kit",
                        "main=minecraft:compass",
                        "sub=minecraft:spyglass",
                        "consumable=8|minecraft:cooked_beef",
                        "",
                        "[kit_2]",
                        "name=Example Kit 2",
                        "main=minecraft:clock",
                        "sub=minecraft:map",
                        "consumable=4|minecraft:cooked_beef",
                        ""), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            System.err.println("[PvP Loadout] Could not create kits config: " + e.getMessage());
        }
    }

    public static void reload(MinecraftServer server) {
        ensureConfigExists();
        // Both stores are reset before reading. If the file is missing or unreadable, the result
        // is no kits at all, not the previous ones.
        KITS.clear();
        common = new Common();
        try {
            if (!Files.exists(PATH)) {
                return;
            }
            ItemParser parser = new ItemParser(server.registryAccess());
            MutableKit current = null;
            // Kits are frozen after the whole file is read, so [common] applies wherever it stands.
            List<MutableKit> read = new ArrayList<>();
            String currentSection = "";
            for (String raw : Files.readAllLines(PATH, StandardCharsets.UTF_8)) {
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // A header closes the kit being built. "[kit_]" with a blank id, or any section
                // other than common or kit_*, sets current to null, so the keys under it are
                // ignored.
                if (line.startsWith("[") && line.endsWith("]")) {
                    if (current != null) {
                        read.add(current);
                    }
                    currentSection = line.substring(1, line.length() - 1).trim();
                    String lower = currentSection.toLowerCase(Locale.ROOT);
                    if (lower.equals("common")) {
                        current = null;
                    } else if (lower.startsWith("kit_")) {
                        String id = currentSection.substring(4).trim();
                        current = id.isEmpty() ? null : new MutableKit(id);
                    } else {
                        current = null;
                    }
                    continue;
                }
                if (!line.contains("=")) {
                    continue;
                }
                // The key is lower-cased and both sides are trimmed, so " Main = minecraft:compass
                // " gives key "main" and value "minecraft:compass". Only the first '=' splits, so
                // later '=' signs stay in the value.
                int eq = line.indexOf('=');
                String key = line.substring(0, eq).trim().toLowerCase(Locale.ROOT);
                String value = line.substring(eq + 1).trim();
                // Each line is parsed on its own. A bad item or count is logged with its section
                // and line, and the rest of the file is still read.
                try {
                    if (currentSection.equalsIgnoreCase("common")) {
                        applyCommon(parser, key, value);
                        continue;
                    }
                    if (current == null) {
                        continue;
                    }
                    switch (key) {
                        // Repeated name, main, sub or armor keys overwrite each other, while
                        // repeated consumable keys append.
                        case "name" -> current.name = value.isEmpty() ? current.id : value;
                        // Kept as text and only parsed in freeze, because main_components from a
                        // [common] section below this kit must still be merged in.
                        case "main" -> current.mainText = value;
                        case "sub" -> current.sub = parseOptionalItem(parser, value);
                        case "head" -> {
                            // The flag is set before parsing, so an explicit empty value such as
                            // "head=" gives this kit no helmet instead of the common one. If the
                            // value fails to parse, the flag stays set and head stays null, which
                            // the Kit constructor turns into an empty slot.
                            current.headSet = true;
                            current.head = parseOptionalItem(parser, value);
                        }
                        case "chest" -> {
                            current.chestSet = true;
                            current.chest = parseOptionalItem(parser, value);
                        }
                        case "legs" -> {
                            current.legsSet = true;
                            current.legs = parseOptionalItem(parser, value);
                        }
                        case "feet" -> {
                            current.feetSet = true;
                            current.feet = parseOptionalItem(parser, value);
                        }
                        case "consumable" -> {
                            if (!value.isEmpty()) {
                                current.consumables.add(parseCountedItem(parser, value));
                            }
                        }
                        case "skill_limit" -> {
                            // 受け付けるが使わないキー。エラーにしない。
                        }
                        default -> System.err.println("[PvP Loadout] Unknown kit key: " + key);
                    }
                } catch (Exception ex) {
                    String section = current != null ? "[kit_" + current.id + "]" : "[" + currentSection + "]";
                    System.err.println("[PvP Loadout] Invalid kit entry in " + section + ": " + line);
                    System.err.println("[PvP Loadout] Reason: " + ex.getMessage());
                }
            }
            if (current != null) {
                read.add(current);
            }
            // Freezing only happens here, after every line (including a late [common]) has been
            // applied.
            for (MutableKit kit : read) {
                put(kit.freeze(common, parser));
            }
            // Drops selections whose kit id did not survive this reload, so getSelected will not
            // hand back a kit that is gone.
            clearMissingSelections();
        } catch (IOException e) {
            System.err.println("[PvP Loadout] Could not read kits config: " + e.getMessage());
        }
    }

    private static void applyCommon(ItemParser parser, String key, String value) throws Exception {
        switch (key) {
            case "head" -> common.head = parseOptionalItem(parser, value);
            case "chest" -> common.chest = parseOptionalItem(parser, value);
            case "legs" -> common.legs = parseOptionalItem(parser, value);
            case "feet" -> common.feet = parseOptionalItem(parser, value);
            case "main_components" -> common.mainComponents = value;
            default -> System.err.println("[PvP Loadout] Unknown common kit key: " + key);
        }
    }

    private static void put(Kit kit) {
        KITS.put(kit.id(), kit);
    }

    /**
     * An empty value means "no item" for optional slots, whereas parseItem rejects it.
     */
    private static ItemStack parseOptionalItem(ItemParser parser, String value) throws Exception {
        return value.isEmpty() ? ItemStack.EMPTY : parseItem(parser, value);
    }

    private static ItemStack parseItem(ItemParser parser, String value) throws Exception {
        if (value.isEmpty()) {
            throw new IllegalArgumentException("item value is empty");
        }
        // Uses the command item syntax (id plus optional [components]). Anything left after the
        // parsed item, such as "minecraft:stone x", is rejected rather than silently dropped.
        StringReader reader = new StringReader(value);
        ItemParser.ItemResult result = parser.parse(reader);
        if (reader.canRead()) {
            throw new IllegalArgumentException("Trailing characters");
        }
        return new ItemStack(result.item(), 1, result.components());
    }

    /**
     * "8|minecraft:cooked_beef" gives count 8. Without a pipe, or with the pipe at position 0, the
     * whole value is parsed as the item, with count 1. A non-numeric count throws
     * NumberFormatException, which reload catches and logs.
     */
    private static CountedItem parseCountedItem(ItemParser parser, String value) throws Exception {
        int count = 1;
        String itemText = value;
        int pipe = value.indexOf('|');
        if (pipe > 0) {
            count = Integer.parseInt(value.substring(0, pipe).trim());
            itemText = value.substring(pipe + 1).trim();
        }
        // Clamps to 1..99: "0|x" becomes 1 and "200|x" becomes 99. The item's own stack limit is
        // applied later in createStack.
        count = Math.max(1, Math.min(count, 99));
        return new CountedItem(parseItem(parser, itemText), count);
    }

    public static List<Kit> getKits() {
        return List.copyOf(KITS.values());
    }

    public static Kit get(String id) {
        return KITS.get(id);
    }

    public static void select(UUID player, String id) {
        if (KITS.containsKey(id)) {
            SELECTED.put(player, id);
        }
    }

    /**
     * Returns null if nothing is selected or if the selected id is no longer loaded.
     */
    public static Kit getSelected(UUID player) {
        String id = SELECTED.get(player);
        return id == null ? null : KITS.get(id);
    }

    public static void clearSelection(UUID player) {
        SELECTED.remove(player);
    }

    public static void clearMissingSelections() {
        SELECTED.entrySet().removeIf(e -> !KITS.containsKey(e.getValue()));
    }

    /**
     * The template stack always has count 1. The wanted count is kept separately and applied when
     * a stack is created.
     */
    public record CountedItem(ItemStack stack, int count) {
        public ItemStack createStack() {
            ItemStack copy = stack.copy();
            // The item's max stack size limits the count, so 99 of an item that stacks to 64
            // yields a single stack of 64.
            copy.setCount(Math.min(count, copy.getMaxStackSize()));
            return copy;
        }
    }

    public record Kit(String id, String name, ItemStack main, ItemStack sub,
                      ItemStack head, ItemStack chest, ItemStack legs, ItemStack feet,
                      List<CountedItem> consumables) {
        /**
         * Null parts become empty stacks and the consumables become an unmodifiable copy, so a Kit
         * never shares mutable state with its builder or with callers.
         */
        public Kit {
            main = main == null ? ItemStack.EMPTY : main.copy();
            sub = sub == null ? ItemStack.EMPTY : sub.copy();
            head = head == null ? ItemStack.EMPTY : head.copy();
            chest = chest == null ? ItemStack.EMPTY : chest.copy();
            legs = legs == null ? ItemStack.EMPTY : legs.copy();
            feet = feet == null ? ItemStack.EMPTY : feet.copy();
            consumables = List.copyOf(consumables == null ? List.of() : consumables);
        }

        /**
         * Armor and consumables are optional. Only main and sub decide whether the menu lets a kit
         * be chosen.
         */
        public boolean isReady() {
            return !main.isEmpty() && !sub.isEmpty();
        }
    }

    private static final class Common {
        ItemStack head = ItemStack.EMPTY;
        ItemStack chest = ItemStack.EMPTY;
        ItemStack legs = ItemStack.EMPTY;
        ItemStack feet = ItemStack.EMPTY;
        String mainComponents = "";
    }

    private static final class MutableKit {
        final String id;
        String name;
        String mainText = "";
        ItemStack sub = ItemStack.EMPTY;
        /**
         * Null until a kit line sets it. The matching *Set flag, not the value, decides whether
         * the common armor is used.
         */
        ItemStack head;
        ItemStack chest;
        ItemStack legs;
        ItemStack feet;
        boolean headSet;
        boolean chestSet;
        boolean legsSet;
        boolean feetSet;
        List<CountedItem> consumables = new ArrayList<>();

        MutableKit(String id) {
            this.id = id;
            this.name = id;
        }

        /**
         * A main item that fails to parse is logged and left empty, which makes the resulting kit
         * fail isReady.
         */
        Kit freeze(Common common, ItemParser parser) {
            ItemStack main;
            try {
                main = mainText.isBlank() ? ItemStack.EMPTY : parseMerged(parser, mainText, common.mainComponents);
            } catch (Exception e) {
                System.err.println("[PvP Loadout] Invalid main item in [kit_" + id + "]: " + e.getMessage());
                main = ItemStack.EMPTY;
            }
            return new Kit(
                    id,
                    name,
                    main,
                    sub,
                    headSet ? head : common.head,
                    chestSet ? chest : common.chest,
                    legsSet ? legs : common.legs,
                    feetSet ? feet : common.feet,
                    consumables);
        }
    }

    /**
     * Appends the common components inside the main item's bracket list. With main
     * "minecraft:compass[a=1]" and components "[b=2]", the outer brackets are stripped to "b=2"
     * and the merge gives "minecraft:compass[a=1,b=2]". A main with no brackets gives
     * "minecraft:compass[b=2]", and "x[]" gives "x[b=2]" with no comma.
     */
    private static ItemStack parseMerged(ItemParser parser, String mainText, String components) throws Exception {
        if (components == null || components.isBlank()) {
            return parseItem(parser, mainText);
        }
        String trimmed = mainText.trim();
        String commonText = components.trim();
        if (commonText.startsWith("[") && commonText.endsWith("]")) {
            commonText = commonText.substring(1, commonText.length() - 1).trim();
        }
        if (commonText.isEmpty()) {
            return parseItem(parser, trimmed);
        }
        int open = trimmed.indexOf('[');
        String merged;
        // This only checks for a '[' somewhere and a trailing ']'. Other shapes fall to the else
        // branch and get a new bracket list appended.
        if (open >= 0 && trimmed.endsWith("]")) {
            String beforeClose = trimmed.substring(0, trimmed.length() - 1);
            String separator = beforeClose.endsWith("[") ? "" : ",";
            merged = beforeClose + separator + commonText + "]";
        } else {
            merged = trimmed + "[" + commonText + "]";
        }
        return parseItem(parser, merged);
    }
}
