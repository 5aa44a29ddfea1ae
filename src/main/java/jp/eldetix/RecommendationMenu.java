/*
 * Server-side 9x6 chest menu that shows up to 45 recommended builds as enchanted books. Each book
 * is named after its build and lists the seven skill names followed by the build's lore lines.
 * Slot 49 is a barrier that returns to the skill menu, and slot 50 is a title book showing the kit
 * name. Clicking a build slot applies that build to the player for this kit through SkillConfig
 * and reopens the skill menu. Any other click in the chest area does nothing, and shift-moving is
 * disabled.
 */
package jp.eldetix;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

public class RecommendationMenu extends ChestMenu {
    private final Container container;
    private final KitConfig.Kit kit;
    private final List<RecommendationConfig.Recommendation> recommendations;

    public RecommendationMenu(int id, Inventory inventory, KitConfig.Kit kit) {
        // A new 54-slot container backs each menu instance, filled only by build().
        this(id, inventory, new SimpleContainer(54), kit);
    }

    private RecommendationMenu(int id, Inventory inventory, Container container, KitConfig.Kit kit) {
        super(MenuType.GENERIC_9x6, id, inventory, container, 6);
        this.container = container;
        this.kit = kit;
        // The list is taken once at construction, so slot indexes keep mapping to the same builds
        // while this menu is open.
        this.recommendations = RecommendationConfig.getForKit(kit.id());
        build();
    }

    private void build() {
        // All 54 slots are cleared first so that unused slots show nothing.
        for (int i = 0; i < 54; i++) container.setItem(i, ItemStack.EMPTY);
        container.setItem(50, named(Items.ENCHANTED_BOOK, kit.name() + " おすすめ構成"));
        // Only the first 45 slots (five rows) hold builds; any build past the 45th is neither
        // shown nor selectable.
        for (int i = 0; i < Math.min(45, recommendations.size()); i++) {
            container.setItem(i, display(recommendations.get(i)));
        }
        container.setItem(49, named(Items.BARRIER, "スキル構成へ戻る"));
    }

    private static ItemStack display(RecommendationConfig.Recommendation rec) {
        ItemStack stack = new ItemStack(Items.ENCHANTED_BOOK);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(rec.name()));
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal("回避: " + skillName(rec.dodge())));
        lines.add(Component.literal("ガード: " + skillName(rec.guard())));
        lines.add(Component.literal("Passive 1: " + skillName(rec.passive1())));
        lines.add(Component.literal("Passive 2: " + skillName(rec.passive2())));
        lines.add(Component.literal("Passive 3: " + skillName(rec.passive3())));
        lines.add(Component.literal("Identity: " + skillName(rec.identity())));
        lines.add(Component.literal("Mobility: " + skillName(rec.mobility())));
        for (String line : rec.lore()) lines.add(Component.literal(line));
        lines.add(Component.literal("クリックで一括適用"));
        stack.set(DataComponents.LORE, new ItemLore(lines));
        return stack;
    }

    private static String skillName(String id) {
        // A blank id and an id that SkillConfig does not know both show the not-set label.
        if (id == null || id.isBlank()) return "未設定";
        SkillConfig.Skill s = SkillConfig.get(id);
        return s == null ? "未設定" : s.name();
    }

    private static ItemStack named(Item item, String name) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return stack;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Clicks are handled only on the server side; elsewhere they are dropped without the
        // default slot handling.
        if (!(player instanceof ServerPlayer sp)) return;
        if (slotId == 49) {
            EldeTix.openSkillMenu(sp, kit);
            return;
        }
        if (slotId >= 0 && slotId < Math.min(45, recommendations.size())) {
            RecommendationConfig.Recommendation rec = recommendations.get(slotId);
            SkillConfig.applyRecommendation(sp.getUUID(), kit.id(), rec);
            sp.sendSystemMessage(Component.literal("おすすめ構成「" + rec.name() + "」を適用しました。"));
            EldeTix.openSkillMenu(sp, kit);
            return;
        }
        // Other chest slots, including the title book at 50, swallow the click; only
        // player-inventory slots and clicks outside the grid reach the default handling.
        if (slotId >= 0 && slotId < 54) return;
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click never moves any item.
        return ItemStack.EMPTY;
    }
}
