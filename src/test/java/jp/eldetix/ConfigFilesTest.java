/*
 * Checks how config files are handled at start-up. The kits file has [common] defaults and bad
 * entries, the duel and PvB files have old timeout values, and the exclusions file has an
 * upper-case namespace. All console output goes into LOG, so logged warnings can be asserted. The
 * files written under the game folder are read back with Files. selectKit applies the only usable
 * kit through the GUI before the inventory and skill checks.
 */
package jp.eldetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Config files at start and reload, kit parsing, migration, skill exclusions, passive duplicates. */
class ConfigFilesTest {
    /**
     * Holds everything printed once output is redirected. Tests reset it before the action whose
     * messages they check.
     */
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    @BeforeAll
    static void boot() {
        PrintStream log = new PrintStream(LOG, true, StandardCharsets.UTF_8);
        // Redirected before boot, so warnings printed while the configs load reach LOG.
        System.setOut(log);
        System.setErr(log);
        // [common] supplies the helmet, an invalid chest item and a Blade custom name for main.
        // kit_a adds lore to its main, a shield, leggings and a consumable whose count "x" is
        // invalid. kit_b has an invalid main item.
        Game.boot("ConfigFilesTest",
                "eldetix-kits.txt", "[common]\nhead=minecraft:leather_helmet\nchest=minecraft:nosuch\n"
                        + "main_components=[custom_name='Blade']\n[kit_a]\nmain=minecraft:iron_sword[lore=['sharp']]\n"
                        + "sub=minecraft:shield\nlegs=minecraft:leather_leggings\nconsumable=x|minecraft:cooked_beef\n"
                        + "[kit_b]\nmain=minecraft:nosuch\n",
                "eldetix-duel.txt", "request_timeout_seconds=30\nmatch_timeout_seconds=180.0\ntest_timeout_seconds=45\n",
                "eldetix-pvb.txt", "enabled=false\nmatch_timeout_seconds=300\n",
                "eldetix-skill-exclusions.txt", "exclude=epicfight:roll\nexclude=EPICFIGHT:stamina_pillager\n");
        Game.run("join Alice");
    }

    private static String selectKit(String... then) {
        // Opens the kit menu, clicks the kit shown as "Blade" (its main item's custom name) and
        // closes the screen, then runs the given lines and returns their output.
        Game.run("Alice /loadout", "screen", "click Blade", "press ESCAPE");
        return Game.run(then);
    }

    private static String lines(String name) throws Exception {
        return Files.readString(Game.config(name));
    }

    @Test
    void j23MissingFilesWrittenAndBadKitEntriesLoggedNotFatal() throws Exception {
        // None of these three files is passed to boot, so they must have been written out at
        // start.
        for (String name : List.of("eldetix-skills.txt", "eldetix-recommendations.txt", "eldetix-editors.txt")) {
            assertTrue(Files.exists(Game.config(name)), name);
        }
        LOG.reset();
        String out = Game.run("Alice /loadout", "screen");
        assertTrue(out.contains("[screen] KitSelectGui") && out.contains(" Blade\n"), out);
        assertTrue(LOG.toString(StandardCharsets.UTF_8).contains("[PvP Loadout] Invalid kit entry in [common]: chest=minecraft:nosuch")
                && LOG.toString(StandardCharsets.UTF_8).contains("[PvP Loadout] Invalid kit entry in [kit_a]: consumable=x|minecraft:cooked_beef")
                && LOG.toString(StandardCharsets.UTF_8).contains("[PvP Loadout] Invalid main item in [kit_b]"), LOG.toString());
    }

    @Test
    void oldTimeoutsMigratedAndMissingDuelSettingsAppendedOnce() throws Exception {
        String duel = lines("eldetix-duel.txt");
        // The old 30 and 180.0 values become "infinity", while the test timeout of 45 is kept.
        assertTrue(duel.contains("request_timeout_seconds=infinity\nmatch_timeout_seconds=infinity\ntest_timeout_seconds=45\n"), duel);
        for (String key : List.of("\nstage_x1=", "arena2_enabled=", "result_delay_seconds=", "disable_pvp_outside_duel=")) {
            // split with limit -1 gives one more piece than there are matches, so 2 means the key
            // appears exactly once. The leading newline on stage_x1 anchors it to a line start.
            assertEquals(2, duel.split(key, -1).length, key);
        }
        assertTrue(lines("eldetix-pvb.txt").contains("match_timeout_seconds=infinity"));
    }

    @Test
    void kitTakesCommonArmorAndMainComponents() {
        String out = selectKit("show Alice");
        // Slot 37 holds the legs and slot 39 the head. Slot 38 (chest) stays empty because the
        // [common] chest item is invalid, and slot 40 is the offhand shield.
        assertTrue(out.contains("slot 0: 1 Blade\n") && out.contains("slot 37: 1 Leather Leggings\n")
                && out.contains("slot 39: 1 Leather Helmet\n") && out.contains("slot 40: 1 Shield\n") && !out.contains("slot 38"), out);
    }

    @Test
    void j24ExcludedSkillsNeitherOfferedNorAccepted() {
        LOG.reset();
        String out = selectKit("Alice /loadout clearskill dodge 1", "Alice /loadout selectskill dodge 1 epicfight:roll",
                "Alice /loadout selectskill guard 1 epicfight:parrying", "Alice /loadout skills", "screen", "click パッシブ", "screen");
        // Two exclusions counted means the upper-case EPICFIGHT namespace matched as well.
        assertTrue(LOG.toString(StandardCharsets.UTF_8).contains("loadout skills from Epic Fight registry (2 excluded)."), LOG.toString());
        assertTrue(out.contains(" Parrying\n") && !out.contains("Roll") && out.contains("[screen] SkillBrowserGui"), out);
        assertTrue(out.contains("berserker.png") && !out.contains("stamina_pillager"), out);
    }

    @Test
    void onePassiveSitsInOneSlotOnly() {
        // Berserker moves from passive 1 to passive 2, and swordmaster then fills passive 1, so
        // the first apply gives swordmaster, berserker and technician. Moving berserker to passive
        // 3 empties passive 2, so the second apply is refused.
        String out = selectKit("Alice /loadout selectskill dodge 1 epicfight:step", "Alice /loadout selectskill guard 1 epicfight:guard",
                "Alice /loadout selectskill identity 1 epicfight:meteor_slam", "Alice /loadout selectskill mobility 1 epicfight:demolition_leap",
                "Alice /loadout selectskill passive 1 epicfight:berserker", "Alice /loadout selectskill passive 2 epicfight:berserker",
                "Alice /loadout selectskill passive 1 epicfight:swordmaster", "Alice /loadout selectskill passive 3 epicfight:technician",
                "Alice /loadout apply", "show Alice", "Alice /loadout selectskill passive 3 epicfight:berserker", "Alice /loadout apply");
        assertTrue(out.contains("PASSIVE1: epicfight:swordmaster") && out.contains("PASSIVE2: epicfight:berserker")
                && out.contains("PASSIVE3: epicfight:technician"), out);
        assertTrue(out.endsWith("[Alice] スキル7枠をすべて選択してください。\n"), out);
    }
}
