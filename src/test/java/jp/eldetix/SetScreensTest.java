/*
 * Exercises the loadout set list and set editor screens for personal sets and shared recommended
 * builds, plus the SkillTarget draft used while editing. Boot seeds the player's sets file and one
 * recommendation. The ordered tests share that state, and each later test builds on the sets,
 * editor rights and files left by the ones before it. Helpers click through screens by their
 * visible text and read the config files back to check what was saved.
 */
package jp.eldetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import jp.eldetix.client.SetListGui;
import jp.eldetix.client.SkillTarget;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SetScreensTest {
    @BeforeAll
    static void boot() {
        // Sets are keyed by player UUID, derived here the way offline-mode servers derive it from
        // the name, so the seeded block belongs to the joining player.
        StringBuilder sets = new StringBuilder("[player=" + UUID.nameUUIDFromBytes("OfflinePlayer:Alice"
                .getBytes(StandardCharsets.UTF_8)) + "]\n");
        // Seeds 29 sets, s0 to s28 named Old0 to Old28, each with only a dodge skill. Test 3 adds
        // one to reach the 30-set limit, and a further save is then refused.
        for (int i = 0; i < 29; i++) sets.append("set=s").append(i).append("\tOld").append(i).append("\tepicfight:roll\t\t\t\t\t\t\n");
        Game.boot("SetScreensTest", "eldetix-mysets.txt", sets.toString(),
                "eldetix-recommendations.txt", "[recommendation_1]\nname=Base\ndodge=epicfight:step\n");
        // The second player is made op so it can grant and revoke editor rights with /loadout
        // editor.
        Game.run("join Alice", "join Bob", "op Bob");
    }

    /**
     * Prints the screen before each click, so the output records every screen passed through, then
     * prints it once more after the last click.
     */
    static String clicks(String... texts) {
        StringBuilder out = new StringBuilder();
        for (String t : texts) out.append(Game.run("screen", "click " + t));
        return out.append(Game.run("screen")).toString();
    }

    /** Opens the set list on a tab (マイセット / おすすめ構成) with kit Example Kit chosen. */
    static String setList(String tab) {
        Game.run("Alice /loadout");
        return clicks("Compass @1", tab);
    }

    /** In SetEditGui: types a new name over the default one. */
    static void name(String old, String name) {
        Game.run("screen", "click " + old);
        for (int i = 0; i < old.length(); i++) Game.run("press BACKSPACE");
        Game.run("type " + name);
    }

    static String file(String name) throws IOException {
        return Files.readString(Game.config(name));
    }

    @Test
    @Order(1)
    void editorOnlyButtonsAndRefusal() {
        String out = setList("おすすめ構成") + clicks("新規作成");
        assertTrue(out.contains("管理者のみ編集できます"), out);
        assertInstanceOf(SetListGui.class, Game.host.mc.screen);
        assertFalse(clicks("マイセット @1").contains("おすすめに登録"));
        // Rights are granted before the editor opens and revoked before saving. The refusal
        // therefore shows that the save itself checks rights, and the list still holds only Base.
        Game.run("Bob /loadout editor add Alice");
        setList("おすすめ構成");
        clicks("新規作成");
        Game.run("Bob /loadout editor remove Alice");
        out = clicks("保存");
        assertTrue(out.contains("[Alice] おすすめ構成を編集する権限がありません。") && out.contains("おすすめ構成 (1)"), out);
    }

    @Test
    @Order(2)
    void recommendedBuildsAreCreatedEditedAppliedAndDeleted() throws IOException {
        // Test 1 ended with rights revoked, so they are granted again here.
        Game.run("Bob /loadout editor add Alice");
        String out = setList("おすすめ構成");
        assertTrue(out.contains(" Base") && out.contains("編集権限があります"), out);
        clicks("新規作成");
        name("おすすめ構成", "Rush");
        out = clicks("回避 @1", "roll.png @1", "保存");
        assertTrue(out.contains("[Alice] おすすめ構成を作成しました。"), out);
        assertTrue(file("eldetix-recommendations.txt").contains("name=Rush\ndodge=epicfight:roll"));
        out = clicks("Rush", "編集", "ガード @1", "parrying.png @1", "保存", "Rush", "適用");
        assertTrue(out.contains("おすすめ構成を更新しました。") && out.contains("おすすめ構成「Rush」を適用しました。"), out);
        assertTrue(file("eldetix-recommendations.txt").contains("guard=epicfight:parrying"));
        out = clicks("おすすめ構成", "Rush", "削除", "もう一度で削除");
        assertTrue(out.contains("[Alice] おすすめ構成を削除しました。"), out);
        assertFalse(file("eldetix-recommendations.txt").contains("Rush"));
        out = clicks("マイセット @1", "Old0", "おすすめに登録");
        assertTrue(out.contains("「Old0」をおすすめ構成(全Kit共通)に登録しました。"), out);
        assertTrue(file("eldetix-recommendations.txt").contains("name=Old0\ndodge=epicfight:roll"));
    }

    @Test
    @Order(3)
    void mySetsAreLoadedCreatedEditedAppliedAndLimited() throws IOException {
        String out = setList("マイセット");
        assertTrue(out.contains("マイセット (29)") && out.contains(" Old0"), out);
        clicks("新規作成");
        name("マイセット", "Duo");
        out = clicks("回避 @1", "step.png @1", "パッシブ 3", "berserker.png @1", "編集へ戻る", "保存");
        assertTrue(out.contains("[Alice] マイセットを保存しました。") && out.contains("マイセット (30)"), out);
        // Each set line holds id, name and seven skill fields separated by tabs. The chosen dodge
        // lands in the first skill field and the passive picked in slot 3 in the fifth.
        assertTrue(file("eldetix-mysets.txt").contains("\tDuo\tepicfight:step\t\t\t\tepicfight:berserker\t\t\n"));
        out = clicks("新規作成", "保存");
        // The 29 seeded sets plus Duo make 30, so this extra save is refused.
        assertTrue(out.contains("[Alice] マイセットは 30 個までです。"), out);
        out = clicks("Old0", "編集", "ガード @1", "guard.png @1", "保存", "Old0", "適用");
        assertTrue(out.contains("マイセットを更新しました。") && out.contains("マイセット「Old0」を適用しました。"), out);
        assertTrue(file("eldetix-mysets.txt").contains("\tOld0\tepicfight:roll\tepicfight:guard\t"));
        assertTrue(out.contains(" Roll") && out.contains(" Guard"), out);
    }

    @Test
    @Order(4)
    void deleteNeedsASecondClickWithinThreeSeconds() throws Exception {
        String out = setList("マイセット") + clicks("Old1", "削除");
        assertTrue(out.contains("もう一度で削除"), out);
        // Waits past the three-second window, so the next delete click arms the confirmation again
        // instead of deleting.
        Thread.sleep(3100);
        out = clicks("削除");
        assertTrue(out.contains("もう一度で削除") && !out.contains("[Alice]"), out);
        out = clicks("もう一度で削除");
        assertTrue(out.contains("[Alice] マイセットを削除しました。"), out);
        assertFalse(file("eldetix-mysets.txt").contains("Old1\t"));
    }

    @Test
    @Order(5)
    void aSetsFileWithBytesThatAreNotUtf8KeepsEverySetWhenSaved() throws IOException {
        // Replaces the file with this player's set and another player's set, then adds a line that
        // cannot be read as UTF-8. Saving must still keep the other player's set.
        Files.writeString(Game.config("eldetix-mysets.txt"), "[player=" + Game.host.player("Alice").getUUID() + "]\nset=k1\tKeep\t\t\t\t\t\t\t\n"
                + "[player=00000000-0000-0000-0000-000000000001]\nset=b1\tX\tepicfight:step\t\t\t\t\t\t\n");
        Files.write(Game.config("eldetix-mysets.txt"), new byte[] {'#', (byte) 0x83, '\n'}, StandardOpenOption.APPEND); // not UTF-8
        MySetConfig.load(); // as at the server's start
        String out = setList("マイセット") + clicks("新規作成", "保存");
        assertTrue(out.contains("[Alice] マイセットを保存しました。") && out.contains(" Keep"), out);
        assertTrue(file("eldetix-mysets.txt").contains("set=b1\tX\tepicfight:step"));
    }

    @Test
    void draftKeepsOnePassiveInOneSlot() {
        // The draft is a plain list of seven skill strings that SkillTarget edits in place, here
        // given null as its second argument.
        List<String> draft = new ArrayList<>(Collections.nCopies(7, ""));
        SkillTarget target = SkillTarget.draft(draft, null);
        target.set(SkillConfig.Category.PASSIVE, 0, "a");
        target.set(SkillConfig.Category.PASSIVE, 9, "b");
        target.set(SkillConfig.Category.DODGE, 1, "r");
        // The dodge set through index 1 lands at list index 0, and the two passives land at 2 and
        // 4.
        assertEquals(List.of("r", "", "a", "", "b", "", ""), draft);
        target.set(SkillConfig.Category.PASSIVE, 2, "b");
        target.clear(SkillConfig.Category.PASSIVE, 1);
        assertEquals(List.of("r", "", "", "b", "", "", ""), draft);
    }
}
