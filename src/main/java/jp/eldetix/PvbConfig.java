/*
 * Holds the Player-vs-Boss settings read from a plain-text config file. Top-level key=value lines
 * become flat settings, and each [section] with an entity key becomes a Boss. ensureConfigExists
 * writes a default file, seeded from the duel config's boss when one is set, or rewrites an old
 * 300-second timeout, then calls reload. reload parses into fresh maps and then swaps the two
 * volatile references. Boss lookups check the boss's own keys first and fall back to the flat
 * settings. The typed getters return 0, false or "" for missing or malformed values.
 */
package jp.eldetix;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Player-vs-Boss (PvB) settings from eldetix-pvb.txt in the config folder.
 */
public final class PvbConfig {
    /** One boss entry. */
    public record Boss(String id, String name, String entity, double health, boolean immobile,
                       Map<String, String> extra) {}
    /**
     * Resolved once, when the class loads, inside the loader's config directory.
     */
    private static final Path PATH = FMLPaths.CONFIGDIR.get().resolve("eldetix-pvb.txt");

    /** Flat (top-level) settings. */
    private static volatile Map<String, String> values = new HashMap<>();

    /** All bosses in file order. */
    private static volatile Map<String, Boss> bosses = new LinkedHashMap<>();

    private PvbConfig() {
    }

    /**
     * Must run before the getters are useful, because both maps stay empty until reload runs; an
     * IO failure is only logged, and reload still reads whatever exists.
     */
    public static void ensureConfigExists() {
        try {
            Files.createDirectories(PATH.getParent());
            if (!Files.exists(PATH)) {
                Files.write(PATH, defaultLines(), StandardCharsets.UTF_8);
            } else {
                // A timeout still at 300 seconds is rewritten to infinity.
                List<String> existing = Files.readAllLines(PATH, StandardCharsets.UTF_8);
                // Replaces only lines that, after trimming, are exactly
                // "match_timeout_seconds=300" or "=300.0", whether top-level or inside a boss
                // section. The file is rewritten only when at least one line changed.
                boolean migratedTimeout = false;
                for (int i = 0; i < existing.size(); i++) {
                    String line = existing.get(i).trim();
                    if (line.equals("match_timeout_seconds=300") || line.equals("match_timeout_seconds=300.0")) {
                        existing.set(i, "match_timeout_seconds=infinity");
                        migratedTimeout = true;
                    }
                }
                if (migratedTimeout) {
                    Files.write(PATH, existing, StandardCharsets.UTF_8);
                }
            }
        } catch (IOException e) {
            System.err.println("[PvP Loadout] Could not create PvB config: " + e.getMessage());
        }
        reload();
    }

    /**
     * Builds the text of a new config file; its comment lines document the available keys for
     * whoever edits the file.
     */
    private static List<String> defaultLines() {
        List<String> l = new ArrayList<>(List.of(
                "# PvP Loadout - Player vs Boss (PvB) settings",
                "# Set enabled=true after the PvB stage below points at your own arena.",
                "enabled=false",
                "countdown_seconds=3",
                "match_timeout_seconds=infinity",
                "# seconds between the boss going down and the player being sent back",
                "boss_death_delay_seconds=3",
                "co_op_enabled=true",
                "max_players=4",
                "co_op_spawn_spacing=3",
                "",
                "# ---- Default PvB stage (separate from the PvP stage) ----",
                "# Every boss can have its OWN stage: write dimension / player_* / boss_* / stage_* keys inside the boss's [section]",
                "# and they replace the values below for that boss. Keys a boss does not write use the values below.",
                "# Bosses whose player_x/y/z are the same share one stage, so only one of them can be fought at a time.",
                "dimension=minecraft:overworld",
                "player_x=229",
                "player_y=23",
                "player_z=297",
                "player_yaw=90",
                "player_pitch=0",
                "boss_x=177",
                "boss_y=23",
                "boss_z=297",
                "boss_yaw=-90",
                "boss_pitch=0",
                "",
                "# ---- Stage restore ----",
                "# Two opposite corners of the stage. All zeros = no region (nothing is cleaned up or restored).",
                "stage_x1=0",
                "stage_y1=0",
                "stage_z1=0",
                "stage_x2=0",
                "stage_y2=0",
                "stage_z2=0",
                "# true: remove items, arrows, orbs and mobs that appeared during the fight (anything that was already there stays)",
                "stage_restore_entities=true",
                "# true: put back blocks broken / placed / burned during the fight (block entities such as chests are not restored)",
                "stage_restore_blocks=false",
                "# block restore is skipped when the region has more blocks than this (0 = no limit)",
                "stage_restore_max_volume=2000000",
                "",
                "# ---- Bosses ----",
                "# One [section] per boss. Add as many as you like; the mod puts no limit on the number.",
                "# name = shown in the PvB menu, entity = entity id (any mod), health = max health (0 = the entity's own),",
                "# immobile = true keeps it standing still (a dummy that never attacks)",
                "# Optional per boss: dimension, player_x/y/z/yaw/pitch, boss_x/y/z/yaw/pitch, stage_x1..z2, stage_restore_*,",
                "# countdown_seconds, match_timeout_seconds, boss_death_delay_seconds, co_op_enabled, max_players, co_op_spawn_spacing",
                "#",
                "# ---- Structures and summon items (all optional, per boss) ----",
                "# structure=<structure id>     place this structure at the start of every fight (same as /place structure <id> x y z)",
                "# structure_x / structure_y / structure_z   where to place it (default: boss_x/y/z)",
                "# structure_load_radius=4      chunks loaded around the placement before it is placed (0-8)",
                "# spawn_boss=false             do NOT spawn entity= by id. The boss of that type is searched in the stage",
                "#                              (the stage region if set, else boss_search_radius blocks around boss_x/y/z)",
                "# boss_search_radius=96",
                "# give_items=namespace:item*count, namespace:item   given to the player when the fight is prepared",
                "#                              (for example a summon item). The inventory is restored afterwards.",
                "# With structure=, keep stage_restore_blocks=false (the structure is placed again next time) and set the stage",
                "# region around it so mobs and items that appeared are removed afterwards."));
        // A boss set in the duel config becomes the first boss section.
        String migrated = DuelConfig.string("boss_entity_id");
        // A non-blank boss_entity_id from DuelConfig becomes a boss_default section with health 0
        // and DuelConfig's immobile flag. Otherwise an example zombie with 100 health is written,
        // with its optional per-boss keys commented out.
        if (!migrated.isBlank()) {
            l.add("[boss_default]");
            l.add("name=Boss");
            l.add("entity=" + migrated);
            l.add("health=0");
            l.add("immobile=" + DuelConfig.bool("boss_immobile"));
        } else {
            l.add("[boss_zombie]");
            l.add("name=Zombie");
            l.add("entity=minecraft:zombie");
            l.add("health=100");
            l.add("immobile=false");
            l.add("# Optional: place a structure, let it (or a summon item) provide the boss, hand out items:");
            l.add("# structure=minecraft:village_plains");
            l.add("# spawn_boss=false");
            l.add("# give_items=minecraft:golden_apple*3");
            l.add("# This boss's own stage (uncomment and edit):");
            l.add("# dimension=minecraft:overworld");
            l.add("# player_x=229");
            l.add("# player_y=23");
            l.add("# player_z=297");
            l.add("# player_yaw=90");
            l.add("# boss_x=177");
            l.add("# boss_y=23");
            l.add("# boss_z=297");
            l.add("# boss_yaw=-90");
            l.add("# stage_x1=0");
            l.add("# stage_y1=0");
            l.add("# stage_z1=0");
            l.add("# stage_x2=0");
            l.add("# stage_y2=0");
            l.add("# stage_z2=0");
        }
        l.add("");
        return l;
    }

    /**
     * Lines are trimmed, and blank lines or lines starting with # are skipped. Keys before the
     * first [section] go to the flat values and later ones to the current section. A missing file
     * or read error leaves both maps empty.
     */
    public static void reload() {
        Map<String, String> v = new HashMap<>();
        Map<String, Boss> b = new LinkedHashMap<>();
        try {
            if (Files.exists(PATH)) {
                String section = null;
                Map<String, String> cur = new HashMap<>();
                List<String> lines = new ArrayList<>(Files.readAllLines(PATH, StandardCharsets.UTF_8));
                // The extra [end] header makes the loop flush the last real section through
                // addBoss, which then ignores "end" itself.
                lines.add("[end]"); // close the last section
                for (String raw : lines) {
                    String line = raw.trim();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    if (line.startsWith("[") && line.endsWith("]")) {
                        // Flushes the previous section; for the first header section is still
                        // null, so addBoss does nothing.
                        addBoss(b, section, cur);
                        section = line.substring(1, line.length() - 1).trim();
                        cur = new HashMap<>();
                        continue;
                    }
                    int eq = line.indexOf('=');
                    // Lines without '=' are ignored, and the split is at the first '=', so "a=b=c"
                    // gives key "a" and value "b=c"; a repeated key overwrites the earlier value.
                    if (eq < 0) continue;
                    String key = line.substring(0, eq).trim();
                    String val = line.substring(eq + 1).trim();
                    if (section == null) v.put(key, val);
                    else cur.put(key, val);
                }
            }
        } catch (IOException e) {
            System.err.println("[PvP Loadout] Could not read PvB config: " + e.getMessage());
        }
        // Both maps are built locally and published only here, so a reader never sees a
        // half-parsed map.
        values = v;
        bosses = b;
    }

    /**
     * A section becomes a boss only with a non-blank header other than "end" and a non-empty
     * entity key, and anything else is dropped silently. Characters other than letters, digits, _
     * . + - become _, so "[my boss!]" gets id "my_boss_". Two headers that map to the same id keep
     * the later boss at the earlier one's position.
     */
    private static void addBoss(Map<String, Boss> out, String section, Map<String, String> cur) {
        if (section == null || section.equals("end") || section.isBlank()) return;
        String entity = cur.getOrDefault("entity", "").trim();
        if (entity.isEmpty()) return;
        String id = section.replaceAll("[^A-Za-z0-9_.+-]", "_");
        // Unparsable health stays 0.0, which the default file describes as the entity's own
        // maximum health.
        double health = 0.0;
        try {
            health = Double.parseDouble(cur.getOrDefault("health", "0"));
        } catch (NumberFormatException ignored) {
        }
        // The name falls back to the raw header; extra holds an immutable copy of every key in the
        // section, including entity, name, health and immobile, for the per-boss getters.
        out.put(id, new Boss(id, cur.getOrDefault("name", section).trim(), entity, health,
                Boolean.parseBoolean(cur.getOrDefault("immobile", "false")),
                Map.copyOf(cur)));
    }

    /**
     * Returns a fresh list in file order, so callers can change it without affecting the loaded
     * config.
     */
    public static List<Boss> bosses() {
        return new ArrayList<>(bosses.values());
    }

    public static List<String> ids() {
        return new ArrayList<>(bosses.keySet());
    }

    /**
     * Returns null for a null or unknown id.
     */
    public static Boss get(String id) {
        return id == null ? null : bosses.get(id);
    }

    /** A boss's own value, falling back to anything written above the boss sections. */
    public static String string(Boss b, String key) {
        // A key written in the section wins even when its value is empty, since "key=" stores "";
        // only an absent key falls back to the flat value, then to "".
        String v = b.extra().get(key);
        return v != null ? v : string(key);
    }

    /**
     * A missing or unparsable value gives 0.0.
     */
    public static double number(Boss b, String key) {
        try {
            return Double.parseDouble(string(b, key));
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Parsed as a double and then truncated toward zero, so "3.7" gives 3 and "-1.5" gives -1,
     * unlike integer(String), which gives 0 for "3.5".
     */
    public static int integer(Boss b, String key) {
        try {
            return (int) Double.parseDouble(string(b, key));
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean bool(Boss b, String key) {
        return Boolean.parseBoolean(string(b, key));
    }
    /**
     * An absent or non-"true" enabled key means PvB is off.
     */
    public static boolean enabled() {
        return bool("enabled");
    }

    /**
     * Reads flat settings only; Integer.parseInt rejects decimals, so "3.5" gives 0.
     */
    public static int integer(String key) {
        try {
            return Integer.parseInt(values.getOrDefault(key, "0"));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True when the value is "infinity", "inf" (any case) or "-1".
     */
    public static boolean isInfinity(Boss b, String key) {
        // A missing key reads as "" and is not treated as infinity.
        String v = string(b, key).trim();
        return v.equalsIgnoreCase("infinity")
                || v.equalsIgnoreCase("inf")
                || v.equals("-1");
    }

    /**
     * Returns -1 for an infinite duration, otherwise the value in seconds (at least 1).
     */
    public static int timeoutSeconds(Boss b, String key) {
        // Examples: "inf" gives -1, "0" or a missing key gives 1, "120" gives 120, and "90.9"
        // gives 90.
        return isInfinity(b, key) ? -1 : Math.max(1, integer(b, key));
    }

    public static double number(String key) {
        try {
            return Double.parseDouble(values.getOrDefault(key, "0"));
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Only "true", in any case, gives true; a missing key gives false.
     */
    public static boolean bool(String key) {
        return Boolean.parseBoolean(values.getOrDefault(key, "false"));
    }

    /**
     * Returns "" for a key absent from the flat settings.
     */
    public static String string(String key) {
        return values.getOrDefault(key, "");
    }
}
