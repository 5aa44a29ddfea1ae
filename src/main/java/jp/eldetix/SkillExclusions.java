package jp.eldetix;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.neoforged.fml.loading.FMLPaths;

import yesman.epicfight.skill.Skill;

/**
 * Config-driven exclusion list for Epic Fight skills that must not be offered in the loadout screens.
 *
 * <p>Config file: {@code config/eldetix-skill-exclusions.txt}. Each non-comment line is either
 * {@code exclude=class:<fully qualified skill class>} or {@code exclude=<namespace:path>} (the skill's
 * registry id). Editing the file requires a reload.</p>
 */
public final class SkillExclusions {
    private static final Path PATH = FMLPaths.CONFIGDIR.get().resolve("eldetix-skill-exclusions.txt");
    /**
     * Holds the values after exclude= as written, with case preserved.
     */
    private static final List<String> ENTRIES = new ArrayList<>();
    /** Skill ids that were skipped during the last scan, populated by {@link SkillConfig#reload}. */
    private static final List<String> EXCLUDED_IDS = new ArrayList<>();

    private SkillExclusions() {}

    /**
     * Both lists are cleared first. If reading fails, no entries remain, so nothing is excluded
     * until the next successful load.
     */
    public static void load() {
        ENTRIES.clear();
        EXCLUDED_IDS.clear();
        try {
            Files.createDirectories(PATH.getParent());
            if (!Files.exists(PATH)) Files.write(PATH, List.of(
                    "# Skills hidden from the Loadout screens and refused by the server.",
                    "# exclude=class:<fully qualified skill class>   (matches by Java class)",
                    "# exclude=<namespace:path>                      (matches by Epic Fight registry id)",
                    "# Delete a line to allow that skill again. Restart the game or run /loadout reload after editing.",
                    "#",
                    "# v1.5.4 fixes WoM Pain Anticipation / Latent Retribution with a mixin (see latest.log: \"WoM crash fix\").",
                    "# If the log says NOT APPLIED, or the game still crashes with ClassCastException ClientLevel -> ServerLevel,",
                    "# remove the leading # from these two lines:",
                    "#exclude=class:reascer.wom.skill.passive.PainAnticipationSkill",
                    "#exclude=class:reascer.wom.skill.passive.LatentRetributionSkill",
                    ""
            ), StandardCharsets.UTF_8);
            for (String raw : Files.readAllLines(PATH, StandardCharsets.UTF_8)) {
                String line = raw.strip();
                // The exclude= prefix is accepted in any letter case. The substring below still
                // works because the prefix length is the same.
                if (line.isEmpty() || line.startsWith("#") || !line.toLowerCase(Locale.ROOT).startsWith("exclude=")) continue;
                String value = line.substring("exclude=".length()).strip();
                // A line with nothing after the prefix adds no entry.
                if (!value.isEmpty()) ENTRIES.add(value);
            }
        } catch (IOException e) {
            System.err.println("[PvP Loadout] Could not read skill exclusions: " + e.getMessage());
        }
    }

    /**
     * Returns true when the skill should be hidden from the loadout screens and refused by the server.
     * Compares against the skill's Java class name (for exclusions in the form {@code class:fq}) and the
     * Epic Fight registry namespace:path id.
     */
    public static boolean isExcluded(Skill skill) {
        if (skill == null) return false;
        String className = skill.getClass().getName();
        String id = skill.getRegistryName() == null ? "" : skill.getRegistryName().toString();
        for (String entry : ENTRIES) {
            // The class: prefix is matched case-insensitively, but the class name itself must
            // match exactly. Such entries never fall through to id matching.
            if (entry.regionMatches(true, 0, "class:", 0, 6)) {
                if (className.equals(entry.substring(6).strip())) return true;
                continue;
            }
            // Registry ids compare case-insensitively. A skill without a registry name can only be
            // excluded by class.
            if (!id.isEmpty() && id.equalsIgnoreCase(entry)) return true;
        }
        return false;
    }

    /** Records one excluded skill id (deduplicated). */
    static void remember(String registryId) {
        // A linear check keeps each id listed once, even if it is remembered twice.
        if (!EXCLUDED_IDS.contains(registryId)) EXCLUDED_IDS.add(registryId);
    }

    /** Returns the excluded skill ids observed during the last scan. */
    public static List<String> excludedIds() { return List.copyOf(EXCLUDED_IDS); }
}
