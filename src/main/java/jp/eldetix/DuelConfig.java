/*
 * Creates, upgrades and reads a key=value settings text file in the mod config directory, and
 * keeps its values in one static string map. ensureConfigExists writes the full template on first
 * run. On later runs it rewrites the old finite timeout defaults to infinity and appends any
 * sections an older file lacks, then always calls reload. reload clears the map, seeds built-in
 * defaults and overlays the file's entries, so a key missing from the file keeps its default. The
 * typed getters parse the stored string on every call and fall back to 0, false or an empty string
 * instead of throwing.
 */
package jp.eldetix;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

public final class DuelConfig {
    /**
     * Shared by first-time creation and the upgrade path so both write the same stage section; the
     * blank first and last entries separate it from the surrounding sections.
     */
    private static final List<String> STAGE_LINES = List.of(
        "",
        "# ---- PvP stage restore (the arena of p1_* / p2_*) ----",
        "# Two opposite corners of the arena. All zeros = no region (nothing is cleaned up or restored).",
        "stage_x1=0", "stage_y1=0", "stage_z1=0",
        "stage_x2=0", "stage_y2=0", "stage_z2=0",
        "# true: remove items, arrows, orbs and mobs that appeared during the match (anything that was already there stays)",
        "stage_restore_entities=true",
        "# true: put back blocks broken / placed / burned during the match (block entities such as chests are not restored)",
        "stage_restore_blocks=false",
        "# block restore is skipped when the region has more blocks than this (0 = no limit)",
        "stage_restore_max_volume=2000000",
        "");
    /**
     * Resolved once when the class loads.
     */
    private static final Path PATH = FMLPaths.CONFIGDIR.get().resolve("eldetix-duel.txt");
    /**
     * Only reload and ensureDefaults write to this map; every getter reads from it, so before the
     * first reload each getter returns its fallback.
     */
    private static final Map<String, String> VALUES = new HashMap<>();

    private DuelConfig() {
    }

    public static void ensureConfigExists() {
        try {
            Files.createDirectories(PATH.getParent());
            if (!Files.exists(PATH)) {
                // The fresh template is written first and STAGE_LINES is appended after it, so a
                // new file ends with the stage section, after arena 2.
                Files.write(PATH, List.of(
                    "# PvP Loadout duel settings",
                    "request_timeout_seconds=infinity",
                    "countdown_seconds=3",
                    "match_timeout_seconds=infinity",
                    "test_timeout_seconds=infinity",
                    "end_on_death=true",
                    "# seconds to keep the result visible before restoring players and returning them to the lobby (0 = instant)",
                    "result_delay_seconds=3",
                    "restore_inventory=true",
                    "restore_equipment=true",
                    "restore_health=true",
                    "restore_food=true",
                    "restore_effects=true",
                    "disable_pvp_outside_duel=true",
                    "return_to_previous_location=true",
                    "# true: after a match (duel / solo test) go to the lobby_* position instead of the pre-match position",
                    "return_to_lobby=true",
                    "lobby_x=229", "lobby_y=23", "lobby_z=297",
                    "lobby_yaw=0", "lobby_pitch=0",
                    "training_x=229", "training_y=23", "training_z=302",
                    "training_yaw=0", "training_pitch=0",
                    "lobby_dimension=minecraft:overworld",
                    "training_dimension=minecraft:overworld",
                    "",
                    "p1_x=229", "p1_y=23", "p1_z=297", "p1_yaw=90", "p1_pitch=0",
                    "p2_x=125", "p2_y=23", "p2_z=297", "p2_yaw=-90", "p2_pitch=0",
                    "dimension=minecraft:overworld",
                    "",
                    "# ---- PvP arena 2 (for a second simultaneous duel) ----",
                    "# false: only the first arena is available. Set true and fill in these coordinates to enable a second match.",
                    "arena2_enabled=false",
                    "arena2_p1_x=0", "arena2_p1_y=0", "arena2_p1_z=0", "arena2_p1_yaw=90", "arena2_p1_pitch=0",
                    "arena2_p2_x=0", "arena2_p2_y=0", "arena2_p2_z=0", "arena2_p2_yaw=-90", "arena2_p2_pitch=0",
                    "arena2_dimension=minecraft:overworld",
                    "arena2_stage_x1=0", "arena2_stage_y1=0", "arena2_stage_z1=0",
                    "arena2_stage_x2=0", "arena2_stage_y2=0", "arena2_stage_z2=0",
                    "arena2_stage_restore_entities=true",
                    "arena2_stage_restore_blocks=false",
                    "arena2_stage_restore_max_volume=2000000",
                    ""
                ), StandardCharsets.UTF_8);
                Files.write(PATH, STAGE_LINES, StandardCharsets.UTF_8, StandardOpenOption.APPEND);
            } else {
                // Migration only replaces exact trimmed matches of the old defaults (30, 180, 30
                // or their ".0" forms); a user value such as 45 is left alone.
                var existing = Files.readAllLines(PATH, StandardCharsets.UTF_8);
                boolean migratedTimeouts = false;
                for (int i = 0; i < existing.size(); i++) {
                    String line = existing.get(i).trim();
                    if (line.equals("request_timeout_seconds=30") || line.equals("request_timeout_seconds=30.0")) {
                        existing.set(i, "request_timeout_seconds=infinity");
                        migratedTimeouts = true;
                    } else if (line.equals("match_timeout_seconds=180") || line.equals("match_timeout_seconds=180.0")) {
                        existing.set(i, "match_timeout_seconds=infinity");
                        migratedTimeouts = true;
                    } else if (line.equals("test_timeout_seconds=30") || line.equals("test_timeout_seconds=30.0")) {
                        existing.set(i, "test_timeout_seconds=infinity");
                        migratedTimeouts = true;
                    }
                }
                // The file is rewritten only if some line changed, so an untouched file is not
                // written to.
                if (migratedTimeouts) {
                    Files.write(PATH, existing, StandardCharsets.UTF_8);
                }
                // Upgrade: settings added after the config was first created must not be missing.
                existing = Files.readAllLines(PATH, StandardCharsets.UTF_8);
                // Presence is detected by key prefix on trimmed lines, so a commented-out "#
                // stage_x1=" does not count and the section is appended. Each check is
                // independent, so a file missing several sections receives all of them, in this
                // order.
                if (existing.stream().noneMatch(l -> l.trim().startsWith("stage_x1="))) {
                    Files.write(PATH, STAGE_LINES, StandardCharsets.UTF_8, StandardOpenOption.APPEND);
                }
                existing = Files.readAllLines(PATH, StandardCharsets.UTF_8);
                // This appended arena 2 block has no trailing blank line, unlike the one in the
                // fresh template.
                if (existing.stream().noneMatch(l -> l.trim().startsWith("arena2_enabled="))) {
                    Files.write(PATH, List.of(
                        "",
                        "# ---- PvP arena 2 (for a second simultaneous duel) ----",
                        "# false: only the first arena is available. Set true and fill in these coordinates to enable a second match.",
                        "arena2_enabled=false",
                        "arena2_p1_x=0", "arena2_p1_y=0", "arena2_p1_z=0", "arena2_p1_yaw=90", "arena2_p1_pitch=0",
                        "arena2_p2_x=0", "arena2_p2_y=0", "arena2_p2_z=0", "arena2_p2_yaw=-90", "arena2_p2_pitch=0",
                        "arena2_dimension=minecraft:overworld",
                        "arena2_stage_x1=0", "arena2_stage_y1=0", "arena2_stage_z1=0",
                        "arena2_stage_x2=0", "arena2_stage_y2=0", "arena2_stage_z2=0",
                        "arena2_stage_restore_entities=true",
                        "arena2_stage_restore_blocks=false",
                        "arena2_stage_restore_max_volume=2000000"
                    ), StandardCharsets.UTF_8, StandardOpenOption.APPEND);
                }
                existing = Files.readAllLines(PATH, StandardCharsets.UTF_8);
                if (existing.stream().noneMatch(l -> l.trim().startsWith("result_delay_seconds="))) {
                    Files.write(PATH, List.of(
                        "",
                        "# seconds to keep the PvP result visible before restoring players and returning them (0 = instant)",
                        "result_delay_seconds=3"
                    ), StandardCharsets.UTF_8, StandardOpenOption.APPEND);
                }
                existing = Files.readAllLines(PATH, StandardCharsets.UTF_8);
                if (existing.stream().noneMatch(l -> l.trim().startsWith("disable_pvp_outside_duel="))) {
                    Files.write(PATH, List.of(
                        "",
                        "# true: block player-vs-player damage outside an active Duel",
                        "disable_pvp_outside_duel=true"
                    ), StandardCharsets.UTF_8, StandardOpenOption.APPEND);
                }
            }
        } catch (IOException exception) {
            // After an I/O failure control still reaches reload, which falls back to built-in
            // defaults plus whatever the file holds.
            System.err.println("[PvP Loadout] Could not create duel config: " + exception.getMessage());
        }
        reload();
    }

    /**
     * Callers see a complete map after this returns: defaults first, then file values overriding
     * them.
     */
    public static void reload() {
        VALUES.clear();
        ensureDefaults();
        try {
            // With no file, only the defaults remain.
            if (!Files.exists(PATH)) return;
            for (String raw : Files.readAllLines(PATH, StandardCharsets.UTF_8)) {
                String line = raw.trim();
                // Blank lines, comment lines and lines without '=' are ignored.
                if (line.isEmpty() || line.startsWith("#") || !line.contains("=")) continue;
                // The split is at the first '=', so a value may itself contain '='. Key and value
                // are trimmed, and a key repeated later in the file overwrites the earlier one.
                int equals = line.indexOf('=');
                VALUES.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
        } catch (IOException exception) {
            // readAllLines reads the whole file before any put, so a read failure leaves exactly
            // the defaults.
            System.err.println("[PvP Loadout] Could not read duel config: " + exception.getMessage());
        }
    }

    /**
     * Mirrors the template's values. The stage and arena2_stage corner coordinates are not seeded
     * here; when they are absent, integer and number return 0 for them through their own fallback.
     */
    private static void ensureDefaults() {
        VALUES.put("request_timeout_seconds", "infinity");
        VALUES.put("countdown_seconds", "3");
        VALUES.put("match_timeout_seconds", "infinity");
        VALUES.put("test_timeout_seconds", "infinity");
        VALUES.put("end_on_death", "true");
        VALUES.put("result_delay_seconds", "3");
        VALUES.put("restore_inventory", "true");
        VALUES.put("restore_equipment", "true");
        VALUES.put("restore_health", "true");
        VALUES.put("restore_food", "true");
        VALUES.put("restore_effects", "true");
        VALUES.put("disable_pvp_outside_duel", "true");
        VALUES.put("return_to_previous_location", "true");
        VALUES.put("return_to_lobby", "true");
        VALUES.put("lobby_x", "229");
        VALUES.put("lobby_y", "23");
        VALUES.put("lobby_z", "297");
        VALUES.put("lobby_yaw", "0");
        VALUES.put("lobby_pitch", "0");
        VALUES.put("training_x", "229");
        VALUES.put("training_y", "23");
        VALUES.put("training_z", "302");
        VALUES.put("training_yaw", "0");
        VALUES.put("training_pitch", "0");
        VALUES.put("lobby_dimension", "minecraft:overworld");
        VALUES.put("training_dimension", "minecraft:overworld");
        VALUES.put("p1_x", "229"); VALUES.put("p1_y", "23"); VALUES.put("p1_z", "297");
        VALUES.put("p1_yaw", "90"); VALUES.put("p1_pitch", "0");
        VALUES.put("p2_x", "125"); VALUES.put("p2_y", "23"); VALUES.put("p2_z", "297");
        VALUES.put("p2_yaw", "-90"); VALUES.put("p2_pitch", "0");
        VALUES.put("dimension", "minecraft:overworld");
        VALUES.put("arena2_enabled", "false");
        VALUES.put("arena2_p1_x", "0"); VALUES.put("arena2_p1_y", "0"); VALUES.put("arena2_p1_z", "0");
        VALUES.put("arena2_p1_yaw", "90"); VALUES.put("arena2_p1_pitch", "0");
        VALUES.put("arena2_p2_x", "0"); VALUES.put("arena2_p2_y", "0"); VALUES.put("arena2_p2_z", "0");
        VALUES.put("arena2_p2_yaw", "-90"); VALUES.put("arena2_p2_pitch", "0");
        VALUES.put("arena2_dimension", "minecraft:overworld");
        VALUES.put("arena2_stage_restore_entities", "true");
        VALUES.put("arena2_stage_restore_blocks", "false");
        VALUES.put("arena2_stage_restore_max_volume", "2000000");
        VALUES.put("stage_restore_entities", "true");
        VALUES.put("stage_restore_blocks", "false");
        VALUES.put("stage_restore_max_volume", "2000000");
    }

    public static int integer(String key) {
        // The value is parsed as a double and then truncated toward zero: "3.9" gives 3 and "-1.5"
        // gives -1. Lowercase "infinity" makes Double.parseDouble throw, so it yields 0.
        // "Infinity" parses and the cast clamps it to Integer.MAX_VALUE.
        try { return (int) Double.parseDouble(VALUES.getOrDefault(key, "0")); } catch (Exception ignored) { return 0; }
    }

    /** True for "infinity" / "inf" / "-1" — no timeout fires for these settings. */
    public static boolean isInfinity(String key) {
        // A missing key gives "", which is never infinity. "INF" and "Infinity" match
        // case-insensitively, but "-1" must match exactly, so "-1.0" is not infinite.
        String v = VALUES.getOrDefault(key, "").trim();
        return v.equalsIgnoreCase("infinity") || v.equalsIgnoreCase("inf") || v.equals("-1");
    }

    /** Timeout in seconds, or -1 when the config says infinity (the timeout never fires). */
    public static int timeoutSeconds(String key) {
        // Finite values are clamped to at least 1: "0" gives 1, "-5" gives 1, "abc" parses as 0
        // and gives 1, "-1.0" parses as -1 and gives 1, while "-1" gives -1.
        return isInfinity(key) ? -1 : Math.max(1, integer(key));
    }

    public static double number(String key) {
        // Same fallback as integer, but without truncation; "Infinity" returns an infinite double.
        try { return Double.parseDouble(VALUES.getOrDefault(key, "0")); } catch (Exception ignored) { return 0.0; }
    }

    public static boolean bool(String key) {
        // Only "true", in any letter case, is true; "yes" or "1" read as false.
        return Boolean.parseBoolean(VALUES.getOrDefault(key, "false"));
    }

    public static String string(String key) {
        // A missing key returns an empty string, never null.
        return VALUES.getOrDefault(key, "");
    }
}
