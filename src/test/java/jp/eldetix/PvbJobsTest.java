/*
 * Exercises boss fights (PvB) end to end: starting and joining, refusals, the fight from countdown
 * to victory, defeat, timeout or cancel, and the restore of players and of the stage region. It
 * also covers bosses that are waited for rather than spawned. The duel and PvB configs share one
 * stage box; reset rewrites the PvB file and cancels both kinds of session after each test, and
 * write lets a test swap a config file and reload it. block and items read the stage back so a
 * test can compare it before and after a fight.
 */
package jp.eldetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

class PvbJobsTest {
    /**
     * The box spans x 170 to 235, y 20 to 30 and z 290 to 300, several thousand blocks and well
     * above the 1000-block cap one test sets; blocks and entities inside it are put back after a
     * fight.
     */
    static final String STAGE = "stage_x1=170\nstage_y1=20\nstage_z1=290\nstage_x2=235\nstage_y2=30\nstage_z2=300\n"
            + "stage_restore_entities=true\nstage_restore_blocks=true\n";
    /**
     * Players start at x 229, and a co-op partner starts 3 blocks further on, with at most two
     * players per fight. boss_zombie has 40 health, hands out twenty ender pearls and places a
     * village structure at the boss point, while ext does not spawn its skeleton.
     */
    static final String PVB = "enabled=true\ncountdown_seconds=1\nboss_death_delay_seconds=1\nmax_players=2\nco_op_spawn_spacing=3\n"
            + "co_op_enabled=true\nplayer_x=229\nplayer_y=23\nplayer_z=297\nboss_x=177\nboss_y=23\nboss_z=297\n" + STAGE
            + "[boss_zombie]\nname=Zombie\nentity=minecraft:zombie\nhealth=40\ngive_items=minecraft:ender_pearl*20\n"
            + "structure=minecraft:village_plains\n[ext]\nname=Ext\nentity=minecraft:skeleton\nspawn_boss=false\n";

    @BeforeAll
    static void boot() {
        Game.boot("PvbJobsTest", "eldetix-kits.txt", "[kit_sword]\nname=Sword\nmain=minecraft:iron_sword\nsub=minecraft:shield\n",
                "eldetix-pvb.txt", PVB, "eldetix-duel.txt", "countdown_seconds=1\n" + STAGE);
        Game.run("join Alice", "join Bob", "join Carol");
        Game.ready("Alice", "Bob", "Carol");
    }

    @AfterEach
    void reset() {
        write("eldetix-pvb.txt", PVB);
        Game.run("Alice /pvb cancel", "Alice /duel cancel");
    }

    /**
     * Writes the file and reloads with /duel reload, which the co-op and enabled tests show also
     * rereads the PvB file.
     */
    static void write(String file, String content) {
        try {
            Files.writeString(Game.config(file), content);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        Game.run("Alice /duel reload");
    }

    /**
     * Answers the block state at the given x on the row y 23, z 297 that the stage tests use.
     */
    static String block(int x) {
        return Game.host.server.overworld().getBlockState(new BlockPos(x, 23, 297)).toString();
    }

    /**
     * Counts dropped-item entities inside the stage box, so a test can check that spawned items
     * were removed.
     */
    static long items() {
        return Game.host.server.overworld().getEntities(null, new StageGuard.Region(170, 20, 290, 235, 30, 300).aabb(),
                e -> e.getType().toString().equals("minecraft:item")).size();
    }

    @Test
    void j17CoopFightAgainstTheBossEndsInVictoryAndRestore() {
        // Tab completion after "/pvb start " lists both boss ids.
        assertEquals("[host] [boss_zombie, ext]\n", Game.run("complete Alice /pvb start "));
        // Bob joins Alice's fight as co-op; Carol would be a third player, above max_players=2.
        String out = Game.run("Alice /pvb start boss_zombie", "Bob /pvb start boss_zombie", "Carol /pvb start boss_zombie");
        assertTrue(out.contains("[Alice] Placed structure minecraft:village_plains at 177, 23, 297"), out);
        assertTrue(out.contains("[Alice] PvB準備開始: Zombie。"), out);
        assertTrue(out.contains("[Bob] PvB協力戦に参加しました: Zombie。") && out.contains("[Alice] Bob がPvBに参加しました。"), out);
        assertTrue(out.contains("[Carol] このPvBは参加人数上限に達しています。"), out);
        // Bob's start is offset by co_op_spawn_spacing: 229 + 3 = 232.
        assertEquals(232, Game.host.player("Bob").getX());
        // Twenty pearls are more than one 16-pearl stack holds, so slot 2 gets the remaining four.
        assertTrue(Game.run("show Bob").contains("slot 2: 4 Ender Pearl"));
        // The first hit comes during the 1-second countdown and is refused; after FIGHT!, 100
        // damage kills the 40-health boss.
        out = Game.run("hit Alice minecraft:zombie 100", "wait 1", "tick", "hit Alice minecraft:zombie 100", "tick");
        assertTrue(out.contains("[host] hurt: false") && out.contains("[Bob] (title) FIGHT!"), out);
        assertTrue(out.contains("[Alice] (title) VICTORY!") && out.contains("[Bob] Zombie を倒しました！"), out);
        // After the 1-second boss death delay Bob is restored, losing the pearls and his skills.
        out = Game.run("wait 1", "show Bob");
        assertTrue(out.contains("[Bob] PvB終了。元の状態へ復元しました。") && !out.contains("Ender Pearl") && !out.contains("DODGE"), out);
    }

    @Test
    void j18StageIsPutBackAfterTheFight() {
        // The stage's starting state is stone at x 200 plus one more item.
        Game.run("block 200 23 297 minecraft:stone", "spawn minecraft:item 200 24 297");
        long before = items();
        // The cancel undoes everything changed mid-fight: a removed block, a placed block and a
        // new item.
        String out = Game.run("Alice /pvb start boss_zombie", "wait 1", "block 200 23 297 minecraft:air", "block 201 23 297 minecraft:dirt", "spawn minecraft:item 201 24 297", "Alice /pvb cancel");
        assertTrue(out.contains("[Alice] PvBをキャンセルしました。"), out);
        assertEquals("minecraft:stone", block(200));
        assertEquals("minecraft:air", block(201));
        assertEquals(before, items());
    }

    @Test
    void stageBlocksAreLeftWhenOverTheVolumeCap() {
        // The stage is larger than the 1000-block cap, so the stone placed at x 202 is left in
        // place, while the spawned item is still removed.
        write("eldetix-duel.txt", "countdown_seconds=1\n" + STAGE + "stage_restore_max_volume=1000\n");
        long before = items();
        Game.run("Alice /duel test", "block 202 23 297 minecraft:stone", "spawn minecraft:item 202 24 297", "Alice /duel cancel");
        assertEquals("minecraft:stone", block(202));
        assertEquals(before, items());
        // A cap of 0 does not skip block restore: the stone cleared at x 202 comes back.
        write("eldetix-duel.txt", "countdown_seconds=1\n" + STAGE + "stage_restore_max_volume=0\n");
        Game.run("Alice /duel test", "block 202 23 297 minecraft:air", "Alice /duel cancel");
        assertEquals("minecraft:stone", block(202));
    }

    @Test
    void pvbEndsWhenAllAreDefeatedOnTimeoutAndOnCancel() {
        // Alice is the only member, so her death both leaves her waiting and ends the fight, and
        // she is restored to full health.
        String out = Game.run("Alice /pvb start boss_zombie", "wait 1", "tick", "hit minecraft:zombie Alice 30");
        assertTrue(out.contains("[Alice] PvBで倒されました。残りのメンバーを待っています。") && out.contains("[Alice] 全員が倒されたためPvB終了。"), out);
        assertEquals(20, Game.host.player("Alice").getHealth());
        // A 1-second timeout after the 1-second countdown ends the fight by 2 seconds.
        write("eldetix-pvb.txt", PVB.replace("countdown_seconds=1", "countdown_seconds=1\nmatch_timeout_seconds=1"));
        out = Game.run("Alice /pvb start boss_zombie", "wait 2", "tick");
        assertTrue(out.contains("[Alice] 時間切れ。ボスを倒せませんでした。"), out);
        // 2.0 plus the countdown gives 3 seconds, so the fight is not over at 2.5 and is over
        // after 0.6 more.
        write("eldetix-pvb.txt", PVB.replace("countdown_seconds=1", "countdown_seconds=1\nmatch_timeout_seconds=2.0"));
        assertFalse(Game.run("Alice /pvb start boss_zombie", "wait 2.5").contains("時間切れ"));
        assertTrue(Game.run("wait 0.6").contains("[Alice] 時間切れ。ボスを倒せませんでした。"));
        out = Game.run("Alice /pvb start boss_zombie", "Alice /pvb cancel", "Alice /pvb cancel");
        assertTrue(out.contains("[Alice] PvBをキャンセルしました。") && out.contains("[Alice] キャンセルできるPvBはありません。"), out);
    }

    @Test
    void refusedWhenDisabledUnknownBusyOrCoopOff() {
        // Alice's second start and her solo test are each refused while her fight runs, and Bob's
        // ext fight is refused because the one stage is in use.
        String out = Game.run("Alice /pvb start nope", "Alice /pvb start boss_zombie", "Alice /pvb start boss_zombie",
                "Alice /duel test", "Bob /pvb start ext");
        assertTrue(out.contains("[Alice] そのボスは登録されていません: nope"), out);
        assertTrue(out.contains("[Alice] すでにPvPまたはPvBの最中です。/pvb cancel か /duel cancel で終了できます。"), out);
        assertTrue(out.contains("[Alice] すでにPvPセッション中です。/duel cancel で終了できます。"), out);
        assertTrue(out.contains("[Bob] このPvBステージは別のボス戦で使用中です。"), out);
        // With co-op off, Bob cannot join Alice's running boss_zombie fight.
        write("eldetix-pvb.txt", PVB.replace("co_op_enabled=true", "co_op_enabled=false"));
        assertTrue(Game.run("Bob /pvb start boss_zombie").contains("[Bob] このPvBボスは協力戦が無効です。"));
        // replace changes every match, so co_op_enabled also becomes false; with PvB disabled the
        // stage counts as unset.
        write("eldetix-pvb.txt", PVB.replace("enabled=true", "enabled=false"));
        assertTrue(Game.run("Bob /pvb start boss_zombie").contains("[Bob] PvBステージが未設定です。"));
    }

    @Test
    void aParticipantWhoLogsOutIsRestored() {
        ServerPlayer carol = Game.host.player("Carol");
        String items = carol.getInventory().items.toString();
        // Carol is the second member; logging out mid-fight restores her items and clears her
        // skills by the time she rejoins.
        Game.run("Alice /pvb start boss_zombie", "Carol /pvb start boss_zombie", "wait 1", "tick", "leave Carol", "join Carol");
        assertEquals(items, carol.getInventory().items.toString());
        assertFalse(EpicFightCapabilities.getServerPlayerPatch(carol).getSkill(SkillSlots.DODGE).hasSkill());
    }

    @Test
    void aBossThatCannotBeSpawnedFreesItsPlayer() {
        // An arrow is not a living entity, so the boss cannot spawn, and Alice is released in time
        // to start the zombie fight straight away.
        write("eldetix-pvb.txt", PVB + "[arrow]\nname=Arrow\nentity=minecraft:arrow\n");
        String out = Game.run("Alice /pvb start arrow", "Alice /pvb start boss_zombie");
        assertTrue(out.contains("[Alice] ボスを出現させられませんでした。entity=minecraft:arrow は生き物ではないか"), out);
        assertTrue(out.contains("[Alice] PvB準備開始: Zombie。"), out);
    }

    @Test
    void withoutSpawnBossTheBossIsSearchedInTheStage() {
        // ext sets spawn_boss=false, so after the countdown the fight waits for a boss to show up
        // inside the stage.
        String out = Game.run("Alice /pvb start ext", "wait 1.1");
        assertTrue(out.contains("[Alice] ボスの出現を待っています。召喚アイテムなどで呼び出してください。"), out);
        // A skeleton spawned inside the stage is found within half a second, and killing it wins
        // the fight.
        out = Game.run("spawn minecraft:skeleton 180 23 297", "wait 0.5", "hit Alice minecraft:skeleton 100", "tick");
        assertTrue(out.contains("[Alice] Ext を倒しました！"), out);
    }
}
