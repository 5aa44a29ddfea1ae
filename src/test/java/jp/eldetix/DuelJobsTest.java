/*
 * Drives the duel feature end to end through typed commands on a booted host. It covers PvP
 * requests and their refusals, matches from accept through countdown and result to restore, the
 * choice of arena, solo tests, timeouts, and the PvP and hunger rules outside matches. At boot
 * four players get a kit and all seven skills, while Eve gets only a kit. Tests change the duel
 * config through cfg, and reset brings back the base config and cancels leftover sessions after
 * each test.
 */
package jp.eldetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.inventory.ClickType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

class DuelJobsTest {
    /**
     * Base config that every cfg call extends: a 2-second countdown, a 1-second result delay, the
     * lobby at z 10 (the value restored players are checked against), and a second arena with
     * start points at x 500 and x 520; the first arena's points are not set here.
     */
    static final String DUEL = "countdown_seconds=2\nresult_delay_seconds=1\nlobby_x=0\nlobby_y=64\nlobby_z=10\n"
            + "arena2_enabled=true\narena2_p1_x=500\narena2_p2_x=520\n";

    @BeforeAll
    static void boot() {
        // Every kit gets a leather helmet from [common], and kit Sword carries three golden apples
        // as a consumable, which a duel puts in inventory slot 1.
        Game.boot("DuelJobsTest", "eldetix-kits.txt", "[common]\nhead=minecraft:leather_helmet\n[kit_sword]\nname=Sword\n"
                + "main=minecraft:iron_sword\nsub=minecraft:shield\nconsumable=3|minecraft:golden_apple\n", "eldetix-duel.txt", DUEL);
        Game.run("join Alice", "join Bob", "join Carol", "join Dave", "join Eve", "Alice /loadout", "screen", "click Sword");
        Game.ready("Alice", "Bob", "Carol", "Dave");
        Game.run("Eve /loadout chest"); // Eve has a kit but no skills
        // Taking slot 0 of the chest menu is how Eve gets her kit; she is the one player who
        // cannot duel for lack of skills.
        p("Eve").containerMenu.clicked(0, 0, ClickType.PICKUP, p("Eve"));
    }

    @AfterEach
    void reset() {
        cfg("");
        // Ends any session either pairing left open; the one-second wait matches
        // result_delay_seconds, so a pending delayed result can run out before the next test.
        Game.run("Alice /duel cancel", "Carol /duel cancel", "wait 1");
    }

    /**
     * Appending extra after DUEL lets a test override a base key, because the reload keeps the
     * later line; arena2_enabled=false in the arena test shows this, and cfg("") undoes every such
     * override.
     */
    static void cfg(String extra) {
        try {
            Files.writeString(Game.config("eldetix-duel.txt"), DUEL + extra);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        Game.run("Alice /duel reload");
    }

    static ServerPlayer p(String name) {
        return Game.host.player(name);
    }

    /**
     * Answers the registry id of the skill in the dodge slot, or "" when the slot is empty; tests
     * use it to see skills applied during a match and removed after it.
     */
    static String skill(String name) {
        var c = EpicFightCapabilities.getServerPlayerPatch(p(name)).getSkill(SkillSlots.DODGE);
        return c.hasSkill() ? c.getSkill().getRegistryName().toString() : "";
    }

    @Test
    void j12RequestWithClickableChatThenDecline() {
        String out = Game.run("Alice /duel Bob");
        assertTrue(out.contains("[Alice] Bob にPvP申請を送りました。"), out);
        assertTrue(out.contains("[Bob] Alice からPvP申請！ [承認] [拒否]   [[承認] -> /duel accept, [拒否] -> /duel decline]"), out);
        // Carol is refused because Bob already has a request pending, and after declining, Bob has
        // nothing left to accept.
        out = Game.run("Carol /duel Bob", "Bob /duel decline", "Bob /duel accept");
        assertTrue(out.contains("[Carol] 相手にはすでにPvP申請があります。"), out);
        assertTrue(out.contains("[Alice] Bob がPvP申請を拒否しました。") && out.contains("[Bob] PvP申請を拒否しました。"), out);
        assertTrue(out.contains("[Bob] 承認できる申請がありません。"), out);
    }

    @Test
    void requestNeedsKitAndSkillsAndIsClearedByCancelOrTimeout() {
        // Eve lacks the seven skills, so a request to her is refused and she is told why; requests
        // to oneself or to a name that is not online are refused as well.
        String out = Game.run("Alice /duel Eve", "Alice /duel Alice", "Alice /duel Nobody");
        assertTrue(out.contains("[Alice] 相手がまだKit/スキル構成を完了していません。"), out);
        assertTrue(out.contains("[Eve] 7枠すべてスキルを選択してからDuelを開始してください。"), out);
        assertTrue(out.contains("[Alice] 自分自身には申請できません。"), out);
        assertTrue(out.contains("[Alice] そのプレイヤーはオンラインではありません。"), out);
        out = Game.run("Eve /duel Alice");
        assertTrue(out.contains("[Eve] 7枠すべてスキルを選択してからDuelを開始してください。"), out);
        out = Game.run("Alice /duel Bob", "Bob /duel cancel");
        assertTrue(out.contains("[Bob] 受信したPvP申請を取り消しました。") && out.contains("[Alice] Bob がPvP申請を取り消しました。"), out);
        cfg("request_timeout_seconds=1\n");
        // With a 1-second timeout, 0.9 seconds is too soon; the next 0.2 seconds bring the total
        // to 1.1, and both sides see the expiry.
        out = Game.run("Alice /duel Bob", "wait 0.9");
        assertFalse(out.contains("期限切れ"), out);
        out = Game.run("wait 0.2", "Bob /duel accept");
        assertTrue(out.contains("[Bob] PvP申請が期限切れになりました。") && out.contains("[Alice] PvP申請が期限切れになりました。"), out);
        assertTrue(out.contains("[Bob] 承認できる申請がありません。"), out);
    }

    @Test
    void j13MatchFromAcceptToVictoryAndRestore() {
        // The long speed effect and the inventory captured here are what the restore after the
        // match is checked against.
        p("Bob").addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 9999, 0));
        String items = p("Bob").getInventory().items.toString();
        String out = Game.run("Alice /duel Bob", "Bob /duel accept");
        assertTrue(out.contains("[Bob] PvP準備開始。アリーナへ移動します。"), out);
        // The acceptor goes to x 125 and the requester to x 229, the two points of the first
        // arena.
        assertEquals(125, p("Bob").getX());
        assertEquals(229, p("Alice").getX());
        assertEquals("3 minecraft:golden_apple", p("Bob").getInventory().items.get(1).toString());
        assertEquals("epicfight:roll", skill("Bob"));
        // A hit during the 2-second countdown is refused; the countdown titles end with 1 and then
        // FIGHT!.
        out = Game.run("hit Alice Bob 5", "wait 2", "tick");
        assertTrue(out.contains("[host] hurt: false") && out.matches("(?s).*\\[Bob\\] \\(title\\) 1\n.*\\[Bob\\] \\(title\\) FIGHT!.*"), out);
        // Clearing the effect and lowering food mid-match shows that the restore brings back the
        // saved state rather than keeping what the match left.
        p("Bob").removeAllEffects();
        p("Bob").getFoodData().setFoodLevel(4);
        // A 30-point hit would be lethal, yet Bob stays at 1.0 health with food 4, and the match
        // ends on that hit.
        out = Game.run("tick", "hit Alice Bob 30", "show Bob");
        assertTrue(out.contains("[Bob] (title) DEFEAT") && out.contains("[Alice] (title) VICTORY!"), out);
        assertTrue(out.contains("[host] hurt: true, health 1.0") && out.contains("food 4"), out);
        // After the 1-second delay the winner is announced and Bob is restored to 20 health and 20
        // food, with his one speed effect, his earlier items, an empty dodge slot and the lobby z
        // of 10.
        out = Game.run("wait 1", "tick");
        assertTrue(out.contains("[Bob] Alice の勝利！"), out);
        assertEquals(20, p("Bob").getHealth());
        assertEquals(20, p("Bob").getFoodData().getFoodLevel());
        assertEquals(1, p("Bob").getActiveEffects().size());
        assertEquals(items, p("Bob").getInventory().items.toString());
        assertEquals("", skill("Bob"));
        assertEquals(10, p("Bob").getZ());
        assertTrue(Game.run("hit Alice Bob 5").contains("hurt: false"));
    }

    @Test
    void secondArenaWhenTheFirstIsBusyOnlyWhenEnabled() {
        Game.run("Alice /duel Bob", "Bob /duel accept");
        // With the second arena disabled, a duel is refused while Alice and Bob hold the first
        // arena.
        cfg("arena2_enabled=false\n");
        String out = Game.run("Carol /duel Dave", "Dave /duel accept");
        assertTrue(out.contains("[Dave] 2つのPvPアリーナが使用中です。試合が終わるまで待ってください。"), out);
        cfg("");
        // Once the arena is enabled again, the same duel goes to the second arena, and the
        // acceptor Dave stands at arena2_p2_x 520.
        out = Game.run("Carol /duel Dave", "Dave /duel accept");
        assertTrue(out.contains("[Dave] PvP準備開始。アリーナへ移動します。"), out);
        assertEquals(520, p("Dave").getX());
    }

    @Test
    void aSoloTestAndADuelNeverShareTheFirstArena() {
        // The solo test holds the first arena, so Bob's duel goes to the second arena, where Bob,
        // as requester, stands at arena2_p1_x 500.
        Game.run("Alice /duel test", "Bob /duel Carol", "Carol /duel accept");
        assertEquals(500, p("Bob").getX());
        // In the reverse order the duel takes the first arena (Bob at x 229), and the solo test is
        // refused rather than moved to the second arena.
        String out = Game.run("Alice /duel cancel", "Carol /duel cancel", "Bob /duel Carol", "Carol /duel accept", "Alice /duel test");
        assertEquals(229, p("Bob").getX());
        assertTrue(out.contains("[Alice] PvPアリーナが使用中です。試合が終わるまで待ってください。"), out);
    }

    @Test
    void resultDelayRestoreFlagsMatchTimeoutAndLogout() {
        // With zero delay the match ends on the lethal hit; with both restore flags off, Bob keeps
        // the golden apples and goes back to x 7, where he stood, not to the lobby.
        cfg("result_delay_seconds=0\nrestore_inventory=false\nreturn_to_lobby=false\n");
        p("Bob").teleportTo(Game.host.server.overworld(), 7, 64, 7, 0, 0);
        String out = Game.run("Alice /duel Bob", "Bob /duel accept", "wait 2", "tick", "hit Alice Bob 30");
        assertTrue(out.contains("[Bob] Alice の勝利！"), out);
        assertEquals("3 minecraft:golden_apple", p("Bob").getInventory().items.get(1).toString());
        assertEquals(7, p("Bob").getX());
        cfg("match_timeout_seconds=1\n");
        // The 1-second match timeout starts after the 2-second countdown, so there is no draw at
        // 2.9 seconds and a draw by 3.1.
        out = Game.run("Alice /duel Bob", "Bob /duel accept", "wait 2.9");
        assertFalse(out.contains("引き分け"), out);
        out = Game.run("wait 0.2");
        assertTrue(out.contains("[Alice] 時間切れ。引き分けです。"), out);
        // Dave logging out mid-match ends it for Carol; he then joins again.
        out = Game.run("Carol /duel Dave", "Dave /duel accept", "leave Dave", "join Dave");
        assertTrue(out.contains("[Carol] 相手が退出したため試合終了。"), out);
    }

    @Test
    void j14SoloTestEndsOnDeathAndRestores() {
        // The zombie spawns near Alice's x 229 start point and lands a lethal hit once the
        // countdown is over.
        String out = Game.run("Alice /duel test", "spawn minecraft:zombie 229 23 297", "wait 2", "tick", "hit minecraft:zombie Alice 30");
        assertTrue(out.contains("[Alice] ソロテスト開始。アリーナへ移動します。") && out.contains("[Alice] (title) FIGHT!"), out);
        assertTrue(out.contains("[Alice] ソロテスト：死亡を検知したため終了しました。"), out);
        assertEquals(20, p("Alice").getHealth());
        assertEquals(10, p("Alice").getZ());
        assertEquals("", skill("Alice"));
    }

    @Test
    void soloTestEndsOnTimeoutOrCancel() {
        String out = Game.run("Alice /duel test", "Alice /duel cancel");
        assertTrue(out.contains("[Alice] ソロテストを終了しました。"), out);
        cfg("test_timeout_seconds=1\n");
        // The 1-second test timeout after the 2-second countdown ends the test by 3.1 seconds and
        // returns Alice to the lobby.
        out = Game.run("Alice /duel test", "wait 3.1");
        assertTrue(out.contains("[Alice] ソロテスト完了。元の状態へ復元しました。"), out);
        assertEquals(10, p("Alice").getZ());
        cfg("countdown_seconds=2.0\ntest_timeout_seconds=2.0\n"); // decimals, as the timeout migration expects them
        // 2.0 plus 2.0 gives 4 seconds, so the test is not done at 3.9 and is done after 0.2 more.
        assertFalse(Game.run("Alice /duel test", "wait 3.9").contains("ソロテスト完了"));
        assertTrue(Game.run("wait 0.2").contains("[Alice] ソロテスト完了。"));
    }

    @Test
    void j19NoPvpOutsideDuelsAlsoByProjectile() {
        Arrow arrow = EntityType.ARROW.create(Game.host.server.overworld());
        arrow.setOwner(p("Alice"));
        // The arrow's owner counts as the attacker, so a projectile from Alice does no harm to Bob
        // outside a duel.
        assertFalse(p("Bob").hurt(new DamageSource(arrow, null), 4));
        assertTrue(Game.run("hit Alice Bob 4").contains("[host] hurt: false, health 20.0"));
        cfg("disable_pvp_outside_duel=false\n");
        // With the flag off, the same 4-point hit lands and takes Bob from 20 to 16; his health is
        // then reset for later tests.
        assertTrue(Game.run("hit Alice Bob 4").contains("[host] hurt: true, health 16.0"));
        p("Bob").setHealth(20);
    }

    @Test
    void j20HungerStaysFullOutsideADuel() {
        // A single tick outside a duel refills Carol's food from 3 to 20.
        p("Carol").getFoodData().setFoodLevel(3);
        Game.run("tick");
        assertEquals(20, p("Carol").getFoodData().getFoodLevel());
    }
}
