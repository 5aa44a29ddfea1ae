/*
 * Checks the main menu opened with the O key and the screens behind its buttons. It also checks
 * chest menus that swap client screens by title and page, and the mixin config shipped in
 * resources. Boot registers extra passive skills before the mod starts and readies two players, so
 * the duel screen has someone to list.
 */
package jp.eldetix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.ClickType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import yesman.epicfight.registry.EpicFightRegistries;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillCategories;

class MenuScreensTest {
    @BeforeAll
    static void boot() {
        for (int i = 0; i < 46; i++) { // an add-on's passives: two pages in the passive menu
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("addon", "p" + i);
            EpicFightRegistries.SKILL.register(id, new Skill(id, SkillCategories.PASSIVE, Skill.Resource.NONE, 1));
        }
        Game.boot("MenuScreensTest");
        Game.run("join Alice", "join Bob");
        Game.ready("Alice", "Bob");
        // ready leaves the chest menu open, and Escape closes it.
        Game.run("press ESCAPE");
    }

    /**
     * Asserts each text in turn; a failure names the missing text and shows the whole output.
     */
    static void has(String out, String... texts) {
        for (String t : texts) assertTrue(out.contains(t), t + " in:\n" + out);
    }

    @Test
    void oKeyOpensTheMainMenuAndItsButtonsWork() {
        // The key press needs a tick to open the menu; the duel screen lists other players but not
        // Alice herself.
        String out = Game.run("press O", "tick", "screen", "click デュエル", "screen");
        has(out, "[screen] MainMenuScreen", "ロードアウト", "トレーニング", "ロビー", "ランキング", "戦績", "閉じる",
                "[screen] DuelScreen", " Bob\n", "申し込む", "観戦", "PvB", "CANCEL");
        assertFalse(out.contains(" Alice\n"), out);
        // Clicking a listed player sends the request and goes back to the main menu.
        has(Game.run("click Bob", "screen"), "[Alice] Bob にPvP申請を送りました。", "[screen] MainMenuScreen");
        // CANCEL tries both the duel cancel and the PvB cancel, and each prints its own reply.
        has(Game.run("click デュエル", "screen", "click CANCEL"), "[Alice] キャンセルできるPvPセッションや申請はありません。",
                "[Alice] キャンセルできるPvBはありません。");
        has(Game.run("click 観戦", "screen", "click 戻る", "screen"), "[screen] SpectateScreen", "[screen] DuelScreen");
        has(Game.run("click PvB", "screen", "click 戻る", "screen", "click 戻る", "screen"), "[screen] PvbScreen",
                "[screen] MainMenuScreen");
        // Ranking and record both open the same info screen with a not-ready message.
        has(Game.run("click ランキング", "screen", "click 戻る", "screen", "click 戦績", "screen", "click 戻る", "screen"),
                "[screen] FeatureInfoScreen", "ランキングは準備中です。", "戦績は準備中です。", "[screen] MainMenuScreen");
        has(Game.run("click 閉じる", "screen"), "[screen] (none)");
        // Buttons that move the player also close the menu.
        has(Game.run("press O", "tick", "screen", "click トレーニング", "screen"), "[Alice] トレーニング場へ移動しました。", "[screen] (none)");
        has(Game.run("press O", "tick", "screen", "click ロビー"), "[Alice] ロビーへ移動しました。");
        has(Game.run("press O", "tick", "screen", "click ロードアウト", "screen"), "[screen] KitSelectGui");
        Game.run("press ESCAPE");
    }

    @Test
    void chestMenusSwapByTitleAndPage() {
        // Each click in the chest menus opens a different client screen, chosen by the title of
        // the menu; the registered passives push the category onto two pages.
        has(Game.run("Alice /loadout chest", "screen", "click Example Kit", "screen", "click パッシブ", "screen"),
                "[screen] KitPickerScreen", "[screen] SkillLoadoutScreen", "[screen] SkillCategoryScreen", "Page 1 / 2");
        has(Game.run("click ›", "screen"), "[screen] SkillCategoryScreen", "Page 2 / 2");
        Game.run("click スキル構成へ");
        var alice = Game.host.player("Alice");
        alice.containerMenu.clicked(37, 0, ClickType.PICKUP, alice); // recommendations: a title of no screen of ours
        // A tick lets the new menu open; since its title matches none of these screens, the plain
        // container screen is shown.
        has(Game.run("tick", "screen"), "[screen] ContainerScreen");
        Game.run("press ESCAPE");
    }

    @Test
    void mixinConfigNamesTheThreeMixins() throws IOException {
        // The mixin json must name the package and the three mixins, and mods.toml must register
        // that json.
        String json = new String(getClass().getResourceAsStream("/eldetix.mixins.json").readAllBytes());
        String toml = new String(getClass().getResourceAsStream("/META-INF/neoforge.mods.toml").readAllBytes());
        has(json + toml, "\"jp.eldetix.mixin\"", "LatentRetributionSkillMixin", "PainAnticipationSkillMixin",
                "SkillDataManagerMixin", "[[mixins]]\nconfig = \"eldetix.mixins.json\"");
    }
}
