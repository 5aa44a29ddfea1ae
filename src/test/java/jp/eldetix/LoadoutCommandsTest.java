/*
 * Tests the typed /loadout commands and /duel reload on a host where Alice is an operator and the
 * duel config names one lobby dimension that is a well-formed id and one training dimension that
 * is not. Tests rewrite the config files under the game folder to show which commands reread them.
 * They check both the printed messages and the resulting player or file state.
 */
package jp.eldetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The /loadout commands (and /duel reload) typed by players. */
class LoadoutCommandsTest {
    @BeforeAll
    static void boot() {
        // The kit's main item carries a custom name; the_end and "Bad Name!" are the two
        // dimensions whose error messages are checked below.
        Game.boot("LoadoutCommandsTest",
                "eldetix-kits.txt", "[kit_t]\nname=Tank\nmain=minecraft:iron_sword[custom_name='Tank']\nsub=minecraft:shield\n",
                "eldetix-duel.txt", "lobby_dimension=minecraft:the_end\ntraining_dimension=Bad Name!\n");
        Game.run("join Alice", "join Bob", "op Alice", "join Carol");
    }

    @Test
    void j01LoadoutRereadsTheKitsAndShowsEveryKit() throws Exception {
        Path kits = Game.config("eldetix-kits.txt");
        // kit_m is appended without any reload and without a name key, yet the kit screen lists it
        // as Mage, the custom name of its main item, so /loadout rereads the kit file on its own.
        Files.writeString(kits, Files.readString(kits) + "[kit_m]\nmain=minecraft:bow[custom_name='Mage']\nsub=minecraft:arrow\n");
        String out = Game.run("Alice /loadout", "screen");
        assertTrue(out.contains("[screen] KitSelectGui") && out.contains(" Tank\n") && out.contains(" Mage\n"), out);
    }

    @Test
    void j07EditorListChangesOnlyByOperators() throws Exception {
        Path file = Game.config("eldetix-editors.txt");
        // Bob is not an operator, so he gets a reply but the editor file gains no entry.
        String out = Game.run("Bob /loadout editor add Carol");
        assertTrue(out.startsWith("[Bob] ") && !Files.readAllLines(file).contains("carol"), out);
        out = Game.run("Alice /loadout editor add Carol");
        assertTrue(out.contains("[Alice] Carol をおすすめ構成の編集者に追加しました。"), out);
        // The file stores the name in lowercase, and EditorAccess sees the change at once.
        assertTrue(Files.readAllLines(file).contains("carol") && EditorAccess.canEdit(Game.host.player("Carol")));
        out = Game.run("Alice /loadout editor remove Carol", "Alice /loadout editor list");
        assertTrue(out.contains("Carol を編集者から外しました。") && out.contains("おすすめ構成の編集者: (なし。"), out);
        assertFalse(Files.readAllLines(file).contains("carol") || EditorAccess.canEdit(Game.host.player("Carol")));
    }

    @Test
    void j08UnknownOrBadDimensionGivesItsMessage() {
        // the_end is a valid id the host cannot find, while "Bad Name!" is not an id at all, so
        // each case gets its own message.
        String out = Game.run("Bob /loadout lobby", "Bob /loadout training");
        assertTrue(out.contains("[Bob] 移動先のディメンションが見つかりません: minecraft:the_end"), out);
        assertTrue(out.contains("[Bob] 移動先のディメンション設定が不正です: Bad Name!"), out);
    }

    @Test
    void j09ReloadCommandsRereadTheDuelSettings() throws Exception {
        Path duel = Game.config("eldetix-duel.txt");
        String old = Files.readString(duel);
        // Pointing the lobby at the nether and appending lobby_x=12 shows that /loadout reload
        // rereads the duel settings, since Carol lands there at x 12.
        Files.writeString(duel, old.replace("minecraft:the_end", "minecraft:the_nether") + "lobby_x=12\n");
        String out = Game.run("Carol /loadout reload", "Carol /loadout lobby");
        assertTrue(out.contains("[Carol] PvP LoadoutのConfigを再読み込みしました。") && out.contains("[Carol] ロビーへ移動しました。"), out);
        ServerPlayer carol = Game.host.player("Carol");
        assertEquals("minecraft:the_nether", carol.serverLevel().dimension().location().toString());
        assertEquals(12.0, carol.getX());
        Files.writeString(duel, old);
        // After the old file is written back, /duel reload also rereads it, and the lobby is once
        // more a dimension that cannot be found.
        out = Game.run("Carol /duel reload", "Carol /loadout lobby");
        assertTrue(out.contains("[Carol] PvP設定・スキル・おすすめ構成を再読み込みしました。") && out.contains("見つかりません"), out);
    }

    @Test
    void j11TypedSkillCommandsSetAndApplyTheSkills() {
        // Without a kit, Bob is refused both the skills screen and apply.
        String out = Game.run("Bob /loadout skills", "Bob /loadout selectskill dodge 1 epicfight:roll", "Bob /loadout apply");
        assertTrue(out.contains("[Bob] 先に /loadout からKitを設定してください。") && out.contains("[Bob] 先にKitを選択してください。"), out);
        // Tank is chosen through the kit screen and six slots are filled, so the first apply is
        // refused; filling the mobility slot makes seven, and the second apply succeeds.
        out = Game.run("Alice /loadout", "screen", "click Tank", "press ESCAPE",
                "Alice /loadout selectskill dodge 1 epicfight:roll", "Alice /loadout selectskill guard 1 epicfight:parrying",
                "Alice /loadout selectskill passive 1 epicfight:berserker", "Alice /loadout selectskill passive 2 epicfight:swordmaster",
                "Alice /loadout selectskill passive 3 epicfight:technician", "Alice /loadout selectskill identity 1 epicfight:revelation",
                "Alice /loadout apply", "Alice /loadout selectskill mobility 1 epicfight:phantom_ascent", "Alice /loadout apply",
                "show Alice", "Alice /loadout skills", "screen");
        assertTrue(out.contains("[Alice] スキル7枠をすべて選択してください。") && out.contains("[Alice] 選択中のスキルを適用しました。"), out);
        // The mobility slot is reported as MOVER.
        assertTrue(out.contains("skill DODGE: epicfight:roll") && out.contains("skill PASSIVE3: epicfight:technician")
                && out.contains("skill MOVER: epicfight:phantom_ascent") && out.contains("[screen] SkillOverviewGui"), out);
        // Clearing one slot makes apply refuse again.
        out = Game.run("Alice /loadout clearskill passive 2", "Alice /loadout apply");
        assertTrue(out.contains("[Alice] スキル7枠をすべて選択してください。"), out);
    }
}
