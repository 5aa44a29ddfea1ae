/*
 * Drives the client loadout screens by clicking rendered labels: picking a kit, filling the seven
 * skill slots through category browsers, and applying. Checks fall on the client's selection list
 * and on the screen left open. In that list index 0 is dodge, indexes 2 to 4 are the three
 * passives, and an empty string marks an open slot. Kit Broken lacks a sub item and
 * emergency_escape is excluded, so neither should be offered.
 */
package jp.eldetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import jp.eldetix.client.ClientState;
import jp.eldetix.client.KitSelectGui;
import jp.eldetix.client.SkillBrowserGui;
import jp.eldetix.client.SkillOverviewGui;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LoadoutScreensTest {
    @BeforeAll
    static void boot() {
        // Blade has both main and sub set, while Broken has only a main item.
        Game.boot("LoadoutScreensTest", "eldetix-kits.txt", """
                [common]
                chest=minecraft:leather_chestplate
                [kit_1]
                name=Blade
                main=minecraft:compass
                sub=minecraft:spyglass
                [kit_2]
                name=Broken
                main=minecraft:clock
                """, "eldetix-skill-exclusions.txt", "exclude=epicfight:emergency_escape\n");
        Game.run("join Alice");
    }

    /** Renders a frame before each click, as a player looks before clicking; answers all that was printed. */
    static String clicks(String... texts) {
        StringBuilder out = new StringBuilder();
        for (String t : texts) out.append(Game.run("screen", "click " + t));
        // A last frame is rendered so the result also shows the screen left by the final click.
        return out.append(Game.run("screen")).toString();
    }

    /** Opens the loadout on kit Blade with nothing chosen. */
    static String freshOverview() {
        Game.run("Alice /loadout");
        // "Compass @1" is Blade's entry, labelled by its main item, and 全て解除 empties every slot.
        return clicks("Compass @1", "全て解除");
    }

    @Test
    void loadoutIsChosenInTheScreensAndApplied() {
        String out = Game.run("Alice /loadout", "screen");
        assertInstanceOf(KitSelectGui.class, Game.host.mc.screen);
        assertTrue(out.contains(" Compass") && out.contains(" Clock"), out);
        // Picking the kit equips it at once: slot 0 holds the main item, slot 40 (the offhand)
        // holds the sub, and slot 38 (chest armour) holds the [common] chestplate.
        out = clicks("Compass @1") + Game.run("show Alice");
        assertTrue(out.contains("Kit: Blade") && out.contains("slot 0: 1 Compass") && out.contains("slot 40: 1 Spyglass")
                && out.contains("slot 38: 1 Leather Chestplate"), out);
        // Each slot is filled by opening its category and clicking a skill icon; "決定 7/7" applies
        // the loadout and closes the screen.
        out = clicks("全て解除", "回避 @1", "roll.png @1", "ガード @1", "parrying.png @1", "パッシブ", "berserker.png @1",
                "Passive 2", "swordmaster.png @1", "Passive 3", "technician.png @1", "スキル構成へ",
                "アイデンティティ @1", "meteor_slam.png @1", "モビリティ @1", "demolition_leap.png @1", "決定 7/7");
        assertTrue(out.contains("[Alice] Kit「Blade」のロードアウトを適用しました。"), out);
        assertNull(Game.host.mc.screen);
        out = Game.run("show Alice");
        for (String s : List.of("DODGE: epicfight:roll", "GUARD: epicfight:parrying", "PASSIVE1: epicfight:berserker",
                "PASSIVE2: epicfight:swordmaster", "PASSIVE3: epicfight:technician", "IDENTITY: epicfight:meteor_slam",
                "MOVER: epicfight:demolition_leap")) assertTrue(out.contains("skill " + s), out);
    }

    @Test
    void slotsAreSetMovedClearedAndApplyNeedsSeven() {
        freshOverview();
        // Berserker chosen under Passive 2 sits at index 3.
        clicks("パッシブ", "Passive 2", "berserker.png @1");
        assertEquals(List.of("", "", "", "epicfight:berserker", "", "", ""), ClientState.get().selection());
        // Choosing it under Passive 3 moves it to index 4 instead of copying it.
        clicks("Passive 3", "berserker.png @1");
        assertEquals(List.of("", "", "", "", "epicfight:berserker", "", ""), ClientState.get().selection());
        // Clicking a chosen skill again clears it, which leaves swordmaster alone at index 2,
        // passive 1.
        clicks("berserker.png @1", "Passive 1", "swordmaster.png @1");
        assertEquals(List.of("", "", "epicfight:swordmaster", "", "", "", ""), ClientState.get().selection());
        clicks("解除", "スキル構成へ", "回避 @1", "roll.png @1");
        assertEquals(List.of("epicfight:roll", "", "", "", "", "", ""), ClientState.get().selection());
        // A second click on roll clears dodge and leaves the browser open.
        String out = clicks("回避 @1", "roll.png @1");
        assertInstanceOf(SkillBrowserGui.class, Game.host.mc.screen);
        assertEquals(List.of("", "", "", "", "", "", ""), ClientState.get().selection());
        // With only one of seven slots filled, 決定 keeps the overview open and sends nothing, so
        // Alice gets no chat line.
        out = clicks("スキル構成へ", "ガード @1", "guard.png @1", "決定 1/7");
        assertInstanceOf(SkillOverviewGui.class, Game.host.mc.screen);
        assertFalse(out.contains("[Alice]"), out);
        clicks("全て解除");
        assertEquals(List.of("", "", "", "", "", "", ""), ClientState.get().selection());
    }

    @Test
    void excludedSkillsAndUnreadyKitsAreNotOffered() {
        // The passive browser offers berserker's icon but not the excluded emergency_escape.
        String out = freshOverview() + clicks("パッシブ");
        assertTrue(out.contains("textures/gui/skills/berserker.png"), out);
        assertFalse(out.contains("emergency_escape"), out);
        Game.run("Alice /loadout");
        // Clock is Broken's main item; clicking it keeps the kit screen open and explains that
        // main/sub are not set.
        out = clicks("Clock @1");
        assertInstanceOf(KitSelectGui.class, Game.host.mc.screen);
        assertTrue(out.contains("main/sub が未設定のため選択できません"), out);
    }
}
