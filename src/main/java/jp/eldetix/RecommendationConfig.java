/*
 * Keeps recommended skill builds in memory and in a plain-text file in the config directory, where
 * each build is a section named recommendation_N followed by key=value lines. reload creates the
 * default file if it is missing, clears the list and parses each valid section into an immutable
 * Recommendation. create, update and remove change the in-memory list and then rewrite the whole
 * file through save. All state is in the static ALL list, kept in file order and then creation
 * order, and lookups return copies, with the per-kit lookup returning the same global list.
 */
package jp.eldetix;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.FMLPaths;

public final class RecommendationConfig {
    private static final Path PATH = FMLPaths.CONFIGDIR.get().resolve("eldetix-recommendations.txt");
    private static final List<Recommendation> ALL = new ArrayList<>();

    private RecommendationConfig() {
    }

    public static void ensureConfigExists() {
        try {
            Files.createDirectories(PATH.getParent());
            // An existing file is never overwritten; only a missing file gets the template with
            // one empty recommendation.
            if (!Files.exists(PATH)) {
                Files.write(PATH, List.of(
                        "# Recommended skill builds (locked sets). They are shared by ALL Kits.",
                        "# Editors can create/edit/delete them in game; the mod rewrites this file when that happens.",
                        "# Skills are written as Epic Fight registry ids (namespace:path). The id is shown in the",
                        "# skill detail pane in game. An older \"kit=\" line is accepted but ignored.",
                        "# Repeat lore= to add description lines.",
                        "",
                        "[recommendation_1]",
                        "name=おすすめ構成",
                        "lore=全Kit共通の基本構成として用意したプリセット。",
                        "dodge=",
                        "guard=",
                        "passive1=",
                        "passive2=",
                        "passive3=",
                        "identity=",
                        "mobility=",
                        ""
                ), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // A failure here is only logged; reload then finds no file and leaves the list empty.
            System.err.println("[PvP Loadout] Could not create recommendations config: " + e.getMessage());
        }
    }

    public static void reload(MinecraftServer server) {
        ensureConfigExists();
        ALL.clear();
        try {
            if (!Files.exists(PATH)) return;
            MutableRecommendation current = null;
            for (String raw : new String(Files.readAllBytes(PATH), StandardCharsets.UTF_8).lines().toList()) {
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.startsWith("[") && line.endsWith("]")) {
                    // A new header closes the previous section. A section whose name does not
                    // start with recommendation_ (in any case) sets current to null, so its keys
                    // are skipped until the next valid header.
                    if (current != null) add(current.freeze());
                    String section = line.substring(1, line.length() - 1).trim();
                    // The id keeps its original case, so "[Recommendation_2]" is stored as
                    // Recommendation_2.
                    current = section.toLowerCase(Locale.ROOT).startsWith("recommendation_") ? new MutableRecommendation(section) : null;
                    continue;
                }
                if (current == null || !line.contains("=")) continue;
                // Splits at the first =, so a value may contain more = signs; for example,
                // "name=a=b" gives key name and value a=b.
                int eq = line.indexOf('=');
                String key = line.substring(0, eq).trim().toLowerCase(Locale.ROOT);
                String value = line.substring(eq + 1).trim();
                switch (key) {
                    case "kit" -> { /* compatibility: recommendations are global */ }
                    // A repeated key overwrites the earlier value, except lore, which appends each
                    // non-empty line.
                    case "name" -> current.name = value;
                    case "lore" -> { if (!value.isEmpty()) current.lore.add(value); }
                    case "dodge" -> current.dodge = value;
                    case "guard" -> current.guard = value;
                    case "passive1" -> current.passive1 = value;
                    case "passive2" -> current.passive2 = value;
                    case "passive3" -> current.passive3 = value;
                    case "identity" -> current.identity = value;
                    case "mobility" -> current.mobility = value;
                    default -> System.err.println("[PvP Loadout] Unknown recommendation key: " + key);
                }
            }
            // Adds the last section, which has no following header to close it.
            if (current != null) add(current.freeze());
        } catch (IOException e) {
            System.err.println("[PvP Loadout] Could not read recommendations config: " + e.getMessage());
        }
    }

    private static void add(Recommendation recommendation) {
        ALL.add(recommendation);
    }

    public static Recommendation create(String name, List<String> skills) {
        List<String> s = padded(skills);
        // New entries get an empty kit id and no lore. This method and update read indexes 0 to 6,
        // so MySetConfig.SKILL_COUNT must be at least 7.
        Recommendation rec = new Recommendation(nextId(), "", cleanName(name), List.of(),
                s.get(0), s.get(1), s.get(2), s.get(3), s.get(4), s.get(5), s.get(6));
        add(rec);
        save();
        return rec;
    }

    public static boolean update(String id, String name, List<String> skills) {
        List<String> s = padded(skills);
        for (int i = 0; i < ALL.size(); i++) {
            Recommendation old = ALL.get(i);
            if (!old.id().equals(id)) continue;
            // Keeps the id and lore, clears the kit id, and replaces the name and all seven
            // skills. When no entry has the id, the method returns false and nothing is saved.
            ALL.set(i, new Recommendation(old.id(), "", cleanName(name), old.lore(),
                    s.get(0), s.get(1), s.get(2), s.get(3), s.get(4), s.get(5), s.get(6)));
            save();
            return true;
        }
        return false;
    }

    public static boolean remove(String id) {
        // Removes every entry with that id; nothing is written when none matched.
        if (!ALL.removeIf(r -> r.id().equals(id))) return false;
        save();
        return true;
    }

    private static String cleanName(String raw) {
        StringBuilder sb = new StringBuilder();
        // Drops control characters below space and DEL, trims whitespace, cuts the name to
        // MySetConfig.MAX_NAME chars, and falls back to the default name when nothing is left.
        for (char c : (raw == null ? "" : raw).toCharArray()) if (c >= 0x20 && c != 0x7F) sb.append(c);
        String name = sb.toString().strip();
        if (name.length() > MySetConfig.MAX_NAME) name = name.substring(0, MySetConfig.MAX_NAME);
        return name.isEmpty() ? "おすすめ構成" : name;
    }
    private static List<String> padded(List<String> skills) {
        List<String> result = new ArrayList<>();
        // Always returns exactly SKILL_COUNT entries: missing or null slots become empty strings
        // and extra skills are ignored. Line breaks become spaces so that a value cannot start a
        // new line in the saved file.
        for (int i = 0; i < MySetConfig.SKILL_COUNT; i++) {
            String id = i < skills.size() && skills.get(i) != null ? skills.get(i).strip() : "";
            result.add(id.replace('\n', ' ').replace('\r', ' '));
        }
        return result;
    }

    private static String nextId() {
        int max = 0;
        for (Recommendation r : ALL) {
            String id = r.id().toLowerCase(Locale.ROOT);
            if (!id.startsWith("recommendation_")) continue;
            // Ids whose suffix is not a number are ignored; for example, recommendation_1 and
            // recommendation_5 lead to recommendation_6, and an empty list leads to
            // recommendation_1.
            try { max = Math.max(max, Integer.parseInt(id.substring("recommendation_".length()))); }
            catch (NumberFormatException ignored) {}
        }
        return "recommendation_" + (max + 1);
    }

    private static void save() {
        List<String> out = new ArrayList<>();
        out.add("# Recommended skill builds (locked sets: players cannot delete them). Shared by ALL Kits.");
        out.add("# Editors can create/edit/delete them in game; the mod rewrites this file when that happens.");
        out.add("# Skills are Epic Fight registry ids (namespace:path).");
        // The file is rebuilt in full from ALL, so any edits made to it by hand since the last
        // reload are replaced. kitId is not written, so it reads back empty.
        for (Recommendation r : ALL) {
            out.add(""); out.add("[" + r.id() + "]"); out.add("name=" + r.name());
            for (String line : r.lore()) out.add("lore=" + line);
            out.add("dodge=" + r.dodge()); out.add("guard=" + r.guard());
            out.add("passive1=" + r.passive1()); out.add("passive2=" + r.passive2()); out.add("passive3=" + r.passive3());
            out.add("identity=" + r.identity()); out.add("mobility=" + r.mobility());
        }
        out.add("");
        try { Files.write(PATH, out, StandardCharsets.UTF_8); }
        catch (IOException e) { System.err.println("[PvP Loadout] Could not save recommendations config: " + e.getMessage()); }
    }

    public static List<Recommendation> getAll() {
        // Immutable snapshot; later changes to ALL do not affect lists already returned.
        return List.copyOf(ALL);
    }

    public static List<Recommendation> getForKit(String kitId) {
        // kitId is not used; every kit gets the same list.
        return getAll();
    }

    public record Recommendation(String id, String kitId, String name, List<String> lore,
                                 String dodge, String guard, String passive1, String passive2, String passive3,
                                 String identity, String mobility) {
        /**
         * Turns null fields into empty strings, copies lore into an immutable list, and uses the
         * id as the name when the name is blank.
         */
        public Recommendation {
            id = id == null ? "" : id;
            kitId = kitId == null ? "" : kitId;
            name = name == null || name.isBlank() ? id : name;
            lore = List.copyOf(lore == null ? List.<String>of() : lore);
            dodge = nullToBlank(dodge);
            guard = nullToBlank(guard);
            passive1 = nullToBlank(passive1);
            passive2 = nullToBlank(passive2);
            passive3 = nullToBlank(passive3);
            identity = nullToBlank(identity);
            mobility = nullToBlank(mobility);
        }

        private static String nullToBlank(String value) {
            return value == null ? "" : value;
        }
    }

    /**
     * Mutable holder filled while one section is parsed; freeze turns it into the record.
     */
    private static final class MutableRecommendation {
        final String id;
        String kitId = "";
        String name = "";
        List<String> lore = new ArrayList<>();
        String dodge = "";
        String guard = "";
        String passive1 = "";
        String passive2 = "";
        String passive3 = "";
        String identity = "";
        String mobility = "";

        MutableRecommendation(String id) {
            this.id = id;
        }

        Recommendation freeze() {
            return new Recommendation(id, kitId, name, lore,
                    dodge, guard, passive1, passive2, passive3, identity, mobility);
        }
    }
}
