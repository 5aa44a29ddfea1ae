/*
 * Tests the duel client UI through the local player: the invite toast and its Y and N keys, the
 * spectate screen and its camera keys, and the side mouse button. Setup uses a 10-second request
 * timeout, a 1-second countdown and result delay, and a lobby at 0 64 0. It joins three players
 * and gives the first operator rights. After each test, both duels and spectating are cancelled
 * and one second passes, so the next test starts without a pending state.
 */
package jp.eldetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DuelClientTest {
    @BeforeAll
    static void boot() {
        Game.boot("DuelClientTest", "eldetix-duel.txt",
                "request_timeout_seconds=10\ncountdown_seconds=1\nresult_delay_seconds=1\nlobby_x=0\nlobby_y=64\nlobby_z=0\n");
        Game.run("join Alice", "join Bob", "join Carol", "op Alice");
        Game.ready("Alice", "Bob", "Carol");
        Game.run("press ESCAPE");
    }

    @AfterEach
    void reset() {
        // Cancels from both sides and stops spectating, then waits 20 ticks so the 1-second result
        // delay ends.
        Game.run("Alice /duel cancel", "Bob /duel cancel", "Alice /duel spectate stop", "wait 1");
    }

    static String has(String out, String... texts) {
        // Checks each expected text in turn and returns the output for further checks.
        for (String t : texts) assertTrue(out.contains(t), t + " in:\n" + out);
        return out;
    }

    static void camera(String name) { // the client camera follows the spectator mode
        assertEquals(Game.host.player(name).getUUID(), Game.host.mc.getCameraEntity().getUUID(), name);
    }

    @Test
    void inviteToastAnswersWithYAndN() {
        // The invite shows as a toast on the local client, with Y to accept and N to refuse.
        has(Game.run("Bob /duel Alice", "screen"), "[Alice] Bob からPvP申請！", "Bob からデュエルの申し込み", " Y\n", "承認", " N\n", "拒否");
        has(Game.run("press N", "tick", "screen"), "[Alice] PvP申請を拒否しました。", "[Bob] Alice がPvP申請を拒否しました。");
        assertFalse(Game.run("screen").contains("申し込み"));
        has(Game.run("Bob /duel Alice", "press Y", "tick", "screen"), "[Alice] PvP準備開始。", "[Bob] PvP準備開始。");
        Game.run("Alice /duel cancel");
        has(Game.run("Bob /duel invitetest"), "[Bob] Incorrect argument for command"); // operators only, no player "invitetest"
        has(Game.run("Alice /duel invitetest", "screen"), "Alice からデュエルの申し込み");
        String out = has(Game.run("press Y", "tick", "screen"), "[Alice] 承認できる申請がありません。");
        assertFalse(out.contains("申し込み"), out);
    }

    @Test
    void inviteToastHidesWhenItsTimeRunsOut() {
        // With a 10-second timeout, the toast is still shown at 9 seconds. At 9.5 seconds it is
        // gone and Y no longer answers, and the server's expiry messages only come after the full
        // timeout.
        has(Game.run("Bob /duel Alice", "wait 9", "screen"), "Bob からデュエルの申し込み");
        String out = Game.run("wait 0.5", "screen", "press Y", "tick");
        assertFalse(out.contains("申し込み") || out.contains("PvP準備開始"), out); // hidden, and Y no longer answers
        has(Game.run("wait 1"), "[Alice] PvP申請が期限切れになりました。", "[Bob] PvP申請が期限切れになりました。");
    }

    @Test
    void spectateScreenListsDuelsAndKeysSwitchTheCamera() {
        has(Game.run("Alice /loadout lobby", "press O", "tick", "screen", "click デュエル", "screen", "click 観戦", "screen"), "観戦できる対戦はありません。");
        // 2.5 seconds covers the 1-second countdown, and the spectate list shows the duel without
        // being reopened.
        has(Game.run("Bob /duel Carol", "Carol /duel accept", "wait 2.5", "screen"), "Bob  vs  Carol"); // refreshed
        // Spectating moves the viewer to the arena in spectator mode, and the HUD shows both
        // fighters, their health, stamina and skills.
        has(Game.run("click Bob  vs  Carol", "show Alice", "screen"), "[Alice] 観戦開始。", "at 177.0 26.0 297.0",
                "SPECTATOR", "PLAYER A  Bob", "PLAYER B  Carol", "20 / 20", "STAMINA", "INNATE epicfigh", "epicfight:roll", "FREE CAM");
        // F7 and F8 put the camera on fighter A and fighter B, F6 returns to free cam, and two
        // ticks let the client apply each switch.
        has(Game.run("press F7", "tick 2", "screen"), "CAM A");
        camera("Bob");
        has(Game.run("press F8", "tick 2", "screen"), "CAM B");
        camera("Carol");
        has(Game.run("press F6", "tick 2", "screen"), "FREE CAM");
        camera("Alice");
        // F9 ends spectating and returns the viewer to the lobby in survival mode.
        String out = has(Game.run("press F9", "tick", "show Alice", "screen"), "[Alice] 観戦を終了しました。", "at 0.0 64.0 0.0", "SURVIVAL");
        assertFalse(out.contains("PLAYER A"), out);
    }

    @Test
    void spectateCommandsAndTheDuelsEnd() {
        has(Game.run("Alice /duel spectate Bob", "Alice /duel spectate Nobody", "Alice /duel spectate a"),
                "そのプレイヤーは現在PvP中ではありません。", "観戦対象が見つかりません。", "観戦中ではありません。");
        Game.run("Alice /loadout lobby", "Bob /duel Carol", "Carol /duel accept", "wait 1.5", "Alice /duel spectate Carol", "Alice /duel spectate a", "tick");
        camera("Bob");
        Game.run("Alice /duel spectate b", "tick");
        camera("Carol");
        Game.run("Alice /duel spectate free", "tick");
        camera("Alice");
        has(Game.run("Alice /duel spectate stop", "show Alice"), "[Alice] 観戦を終了しました。", "SURVIVAL");
        // "hit" names the attacker first. A 30-point hit on a 20-health fighter ends the duel, and
        // 1.5 seconds passes the 1-second result delay, after which the spectator is sent back to
        // the lobby.
        Game.run("Alice /duel spectate Bob", "Alice /duel spectate b", "tick", "hit Bob Carol 30");
        String out = has(Game.run("wait 1.5", "show Alice", "screen"), "[Bob] Bob の勝利！", "at 0.0 64.0 0.0", "SURVIVAL");
        assertFalse(out.contains("PLAYER A"), out);
        camera("Alice");
        Game.host.mc.setCameraEntity(Game.host.player("Bob")); // vanilla spectator mode views through Bob
        Game.run("tick");
        camera("Bob");
        Game.host.mc.setCameraEntity(Game.host.mc.player);
    }

    @Test
    void sideButtonAddsAnInnateStackNearTheTrainingPosition() {
        // The side button adds a stack of the innate skill only near the training position: none
        // in the lobby, and none during a test duel. Three presses in one tick after returning to
        // training end at x3.
        has(Game.run("Alice /loadout lobby", "press MOUSE4", "tick", "show Alice"), "sweeping_edge x0");
        has(Game.run("Alice /loadout training", "press MOUSE4", "tick", "show Alice"), "sweeping_edge x1");
        has(Game.run("Alice /duel test", "press MOUSE4", "tick", "show Alice"), "sweeping_edge x1");
        Game.run("Alice /duel cancel", "Alice /loadout training");
        has(Game.run("press MOUSE4", "press MOUSE4", "press MOUSE4", "tick", "show Alice"), "sweeping_edge x3");
    }
}
