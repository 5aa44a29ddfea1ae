/*
 * Drives the chest-based kit and skill menus the way a user would: render the client screen, then
 * click drawn text. Setup registers 45 extra passives and 47 kits so that both menus get a second
 * page, then one player joins. The host is created once per JVM, so the tests share that player
 * and its selection. Each test therefore starts by opening the menu again. Selections are read
 * back from SkillConfig rather than from the screen.
 */
package jp.eldetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.ChestMenu;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import yesman.epicfight.registry.EpicFightRegistries;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillCategories;

class ChestMenusTest {
    @BeforeAll
    static void boot() {
        // 45 more passives (as an add-on would register) so that the passive menu has two pages.
        for (int i = 0; i < 45; i++) {
            // Ids extra_10 to extra_54, all in the passive category.
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("epicfight", "extra_" + (10 + i));
            EpicFightRegistries.SKILL.register(id, new Skill(id, SkillCategories.PASSIVE, Skill.Resource.NONE, 1));
        }
        StringBuilder kits = new StringBuilder();
        // kit_1 to kit_46, named K1 to K46, all have main and sub. kit_47 "Bare" has only a main
        // item and is the kit that the menu refuses.
        for (int i = 1; i <= 46; i++) kits.append("[kit_").append(i).append("]\nname=K").append(i)
                .append("\nmain=minecraft:compass\nsub=minecraft:spyglass\n");
        // The technician exclusion is what the later check that technician is absent from the menu
        // relies on.
        Game.boot("ChestMenusTest", "eldetix-kits.txt", kits + "[kit_47]\nname=Bare\nmain=minecraft:clock\n",
                "eldetix-skill-exclusions.txt", "exclude=epicfight:technician\n",
                "eldetix-recommendations.txt", "[recommendation_1]\nname=Base\ndodge=epicfight:step\n");
        Game.run("join Alice");
    }

    /**
     * Each target is clicked on a freshly rendered frame, because find only searches the last
     * render. The output of a final render is appended for the assertions.
     */
    static String clicks(String... texts) {
        StringBuilder out = new StringBuilder();
        for (String t : texts) out.append(Game.run("screen", "click " + t));
        return out.append(Game.run("screen")).toString();
    }

    static SkillConfig.Selection selection() {
        // The selection is read under the key "1" for the joined player.
        return SkillConfig.getSelection(Game.host.player("Alice").getUUID(), "1");
    }

    static Minecraft mc() {
        return Game.host.mc;
    }

    @Test
    void chestMenusPickKitAndSkillsThroughTheirScreens() {
        String out = Game.run("Alice /loadout chest", "screen");
        assertInstanceOf(KitPickerScreen.class, mc().screen);
        // "@1" takes the first drawn text containing "K1", so this depends on K1 being drawn
        // before K10 to K19.
        out = clicks("K1 @1") + Game.run("show Alice");
        assertInstanceOf(SkillLoadoutScreen.class, mc().screen);
        // Slot 0 is the first hotbar slot and slot 40 the offhand, matching where KitManager puts
        // main and sub.
        assertTrue(out.contains("slot 0: 1 Compass") && out.contains("slot 40: 1 Spyglass"), out);
        out = clicks("パッシブ @1", "Passive 2", "berserker.png @1");
        assertInstanceOf(SkillCategoryScreen.class, mc().screen);
        assertFalse(out.contains("technician"), out);
        assertEquals("epicfight:berserker", selection().passive2());
        clicks("Passive 3", "›", "swordmaster.png @1");
        assertEquals("epicfight:swordmaster", selection().passive3());
        // Choosing berserker for passive 3 takes it out of passive 2, because one passive fills
        // only one slot.
        clicks("‹", "berserker.png @1", "スキル構成へ");
        assertEquals("epicfight:berserker", selection().passive3());
        assertEquals("", selection().passive2());
        out = clicks("回避 @1", "roll.png @1");
        assertTrue(out.contains("回避\nRoll"), out);
        // Confirming while slots are still empty only produces the chat message. The next lines
        // fill the rest by command and reopen the skills menu.
        assertTrue(clicks("決定").contains("[Alice] 7枠すべて選択してから決定してください。"));
        Game.run("Alice /loadout selectskill guard 1 epicfight:guard", "Alice /loadout selectskill passive 1 epicfight:swordmaster",
                "Alice /loadout selectskill passive 2 epicfight:extra_20", "Alice /loadout selectskill identity 1 epicfight:revelation",
                "Alice /loadout selectskill mobility 1 epicfight:phantom_ascent", "Alice /loadout chest skills");
        out = clicks("決定") + Game.run("show Alice");
        assertTrue(out.contains("[Alice] Kit「K1」のロードアウトを適用しました。"), out);
        assertNull(mc().screen);
        assertTrue(out.contains("skill PASSIVE2: epicfight:extra_20") && out.contains("skill MOVER: epicfight:phantom_ascent"), out);
    }

    @Test
    void kitPagesAndUnreadyKit() {
        Game.run("Alice /loadout chest");
        clicks("›");
        String out = Game.run("screen");
        // The trailing newline keeps " K1" from matching K10 to K19, so this checks that K1 itself
        // is off page two.
        assertTrue(out.contains(" K46") && out.contains(" Bare") && !out.contains(" K1\n"), out);
        assertTrue(clicks("Bare @1").contains("[Alice] このKitはmain/subが未設定です。"));
        clicks("‹");
        assertTrue(Game.run("screen").contains(" K1\n"));
    }

    @Test
    void releaseClearsTheSkillShownInTheDetailPane() {
        Game.run("Alice /loadout chest");
        clicks("K1 @1", "パッシブ @1", "berserker.png @1");
        assertEquals("epicfight:berserker", selection().passive1());
        clicks("Page 1", "解除"); // the pointer leaves the grid before the click, as in the game
        assertEquals("", selection().passive1());
        clicks("extra_12.png @1"); // the fifth skill of the page
        assertEquals("epicfight:extra_12", selection().passive1());
        clicks("Page 1", "解除");
        assertEquals("", selection().passive1());
    }

    @Test
    void tickFallbackSwapsTheVanillaChestScreen() {
        Game.run("Alice /loadout chest");
        // Puts a vanilla container screen with the menu's title over the mod's picker, to check
        // that one client tick swaps it back.
        mc().screen = new ContainerScreen((ChestMenu) mc().player.containerMenu, mc().player.getInventory(),
                Component.literal("PvP Kit"));
        Game.run("tick");
        assertInstanceOf(KitPickerScreen.class, mc().screen);
    }

    @Test
    void loadoutButtonsOpenTheVanillaRecommendationMenuAndClearAll() {
        Game.run("Alice /loadout chest");
        // The recommendation button only opens a vanilla chest menu after a tick. Clicking a
        // recommendation then returns to the loadout screen.
        clicks("K1 @1", "おすすめ構成");
        Game.run("tick");
        assertInstanceOf(ContainerScreen.class, mc().screen);
        String out = clicks("Base");
        assertTrue(out.contains("[Alice] おすすめ構成「Base」を適用しました。"), out);
        assertInstanceOf(SkillLoadoutScreen.class, mc().screen);
        assertEquals("epicfight:step", selection().dodge());
        clicks("選択をすべて解除");
        assertEquals("", selection().dodge());
    }
}
