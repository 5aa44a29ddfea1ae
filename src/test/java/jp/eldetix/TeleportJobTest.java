/*
 * Checks that /loadout lobby teleports a joined player, reports the move in chat and leaves the
 * player in the overworld dimension.
 */
package jp.eldetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TeleportJobTest {
    @BeforeAll
    static void boot() {
        Game.boot("TeleportJobTest");
        Game.run("join Alice");
    }

    @Test
    void lobbyCommandMovesThePlayerAndSaysSo() {
        String out = Game.run("Alice /loadout lobby");
        assertTrue(out.contains("[Alice] ロビーへ移動しました。"), out);
        assertEquals("minecraft:overworld", Game.host.player("Alice").serverLevel().dimension().location().toString());
    }
}
