/*
 * Drives the PvB screen end to end through the Game harness. One boot joins two players, readies
 * them and closes the first screen. Each test then rewrites the PvB config, reopens the screen
 * from the menu, and checks the printed screen and chat lines. An after-each hook cancels both
 * players' PvB state, so a fight started in one test does not carry into the next.
 */
package jp.eldetix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PvbScreenTest {
    /**
     * Config text as written at boot; open() builds each variant from this copy, so edits never
     * stack across tests.
     */
    static String defaults;

    @BeforeAll
    static void boot() throws IOException {
        Game.boot("PvbScreenTest");
        defaults = Files.readString(Game.config("eldetix-pvb.txt"));
        Game.run("join Alice", "join Bob");
        Game.ready("Alice", "Bob");
        Game.run("press ESCAPE");
    }

    @AfterEach
    void reset() {
        Game.run("Alice /pvb cancel", "Bob /pvb cancel", "wait 1");
    }

    /** Writes the PvB config (read again when the screen opens) and opens the screen from the menu. */
    static String open(String enabled, String bosses) throws IOException {
        // With (?s), .* also crosses newlines, so everything from the [boss_zombie] header to the
        // end of the file is replaced by the given bosses, and an empty string leaves none. Both
        // replacements change nothing if the defaults lack those exact texts.
        Files.writeString(Game.config("eldetix-pvb.txt"), defaults.replace("enabled=false", "enabled=" + enabled)
                .replaceAll("(?s)\\[boss_zombie].*", bosses));
        return Game.run("press ESCAPE", "press ESCAPE", "press ESCAPE", "press O", "tick", "screen", "click デュエル", "screen", "click PvB", "screen");
    }

    static String has(String out, String... texts) {
        for (String t : texts) assertTrue(out.contains(t), t + " in:\n" + out);
        return out;
    }

    /**
     * The second boss turns co-op off, which the screen shows as solo-only.
     */
    static final String BOSSES = "[boss_zombie]\nname=Zombie\nentity=minecraft:zombie\n"
            + "[boss_solo]\nname=Lonely\nentity=minecraft:zombie\nco_op_enabled=false\n";

    @Test
    void screenListsTheBossesAndAClickStartsOrJoinsAFight() throws IOException {
        has(open("true", BOSSES), "[screen] PvbScreen", "Zombie", "協力可 最大4人", "Lonely", "ソロ専用", "挑戦");
        has(Game.run("Bob /pvb start boss_zombie", "wait 2", "screen"), "戦闘中 1/4人", "参加"); // refreshed
        has(Game.run("click 参加", "screen"), "[Alice] PvB協力戦に参加しました: Zombie。", "[Bob] Alice がPvBに参加しました。", "[screen] (none)");
        Game.run("Alice /pvb cancel", "Bob /pvb cancel");
        has(open("true", BOSSES), "[screen] PvbScreen");
        has(Game.run("click 挑戦", "screen"), "[Alice] PvB準備開始: Lonely。", "[screen] (none)");
    }

    @Test
    void fullFightsDisabledPvbAndNoBosses() throws IOException {
        open("true", BOSSES);
        has(Game.run("Bob /pvb start boss_solo", "wait 2", "screen"), "戦闘中 1/4人");
        String out = Game.run("click Lonely", "screen");
        assertFalse(out.contains("[Alice]"), out); // a running solo fight takes no one
        has(out, "[screen] PvbScreen");
        has(open("false", BOSSES), "PvBは無効になっています。");
        has(open("true", ""), "ボスが設定されていません。");
    }
}
