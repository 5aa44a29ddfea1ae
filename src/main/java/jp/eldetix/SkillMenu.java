/*
 * Builds a 54-slot, six-row chest menu whose fixed slots show a kit's current skill selection and
 * act as buttons. build clears the container and then fills the title, the five category books and
 * the recommendation, confirm, kit and clear items from SkillConfig for this player and kit.
 * rebuild repeats this and pushes the changes to the client. Clicks are handled only on the
 * server: button slots open other menus or apply the loadout, and any other container slot ignores
 * the click.
 */
package jp.eldetix;

import java.util.UUID;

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

/**
 * Chest-style EpicFight skill menu for a kit.
 *
 * <p>Uses vanilla book items for the category and action slots.</p>
 */
public class SkillMenu extends ChestMenu {
    private final Container container;
    private final KitConfig.Kit kit;
    /**
     * Captured at construction and used for every selection lookup while the menu is built.
     */
    private final UUID playerId;

    public SkillMenu(int id, Inventory inventory, KitConfig.Kit kit) {
        // A fresh container per menu, so each opened menu holds its own items.
        this(id, inventory, new SimpleContainer(54), kit);
    }

    private SkillMenu(int id, Inventory inventory, Container container, KitConfig.Kit kit) {
        // Six rows of nine match the 54 slots that clear() empties.
        super(MenuType.GENERIC_9x6, id, inventory, container, 6);
        this.container = container;
        this.kit = kit;
        this.playerId = inventory.player.getUUID();
        build();
    }

    private void build() {
        clear();
        container.setItem(4, named(Items.BOOK, "スキル構成：" + kit.name()));
        setCategory(10, SkillConfig.Category.DODGE);
        setCategory(12, SkillConfig.Category.GUARD);
        setCategory(14, SkillConfig.Category.PASSIVE);
        setCategory(28, SkillConfig.Category.IDENTITY);
        setCategory(30, SkillConfig.Category.MOBILITY);
        container.setItem(37, named(Items.ENCHANTED_BOOK, "おすすめ構成"));
        // Shows how many of the seven slots this kit has selected, as count/7.
        container.setItem(40, named(Items.EMERALD, "決定 " + SkillConfig.selectedCount(playerId, kit.id()) + "/7"));
        container.setItem(49, named(Items.BARRIER, "Kit選択へ"));
        container.setItem(52, named(Items.REDSTONE, "選択をすべて解除"));
    }

    private void setCategory(int slot, SkillConfig.Category category) {
        SkillConfig.Selection selection = SkillConfig.getSelection(playerId, kit.id());
        String label = category.display();
        if (category == SkillConfig.Category.PASSIVE) {
            // Passive gets one line per passive slot; every other category gets a single line.
            label += "\n① " + displayName(selection.passive1());
            label += "\n② " + displayName(selection.passive2());
            label += "\n③ " + displayName(selection.passive3());
        } else {
            String id = switch (category) {
                case DODGE -> selection.dodge();
                case GUARD -> selection.guard();
                case IDENTITY -> selection.identity();
                case MOBILITY -> selection.mobility();
                // Never reached from the else branch, but needed to make the switch exhaustive.
                case PASSIVE -> "";
            };
            label += "\n" + displayName(id);
        }
        container.setItem(slot, named(Items.ENCHANTED_BOOK, label));
    }

    private static String displayName(String id) {
        // Blank ids and ids SkillConfig.get does not resolve both show the unselected placeholder.
        if (id == null || id.isBlank()) return "未選択";
        SkillConfig.Skill s = SkillConfig.get(id);
        return s == null ? "未選択" : s.name();
    }

    private void clear() {
        for (int i = 0; i < 54; i++) container.setItem(i, ItemStack.EMPTY);
    }

    private static ItemStack named(Item item, String name) {
        ItemStack stack = new ItemStack(item);
        // The custom name is what the client screen reads back through getHoverName.
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return stack;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Client-side calls return without reaching super, so no item moves locally.
        if (!(player instanceof ServerPlayer sp)) return;
        switch (slotId) {
            case 10 -> EldeTix.openSkillCategoryMenu(sp, kit, SkillConfig.Category.DODGE, 0, 1);
            case 12 -> EldeTix.openSkillCategoryMenu(sp, kit, SkillConfig.Category.GUARD, 0, 1);
            case 14 -> EldeTix.openSkillCategoryMenu(sp, kit, SkillConfig.Category.PASSIVE, 0, 1);
            case 28 -> EldeTix.openSkillCategoryMenu(sp, kit, SkillConfig.Category.IDENTITY, 0, 1);
            case 30 -> EldeTix.openSkillCategoryMenu(sp, kit, SkillConfig.Category.MOBILITY, 0, 1);
            case 37 -> EldeTix.openRecommendationMenu(sp, kit);
            case 40 -> {
                // Confirm is refused with a message until isComplete reports the selection full.
                if (!SkillConfig.isComplete(sp.getUUID(), kit.id())) {
                    sp.sendSystemMessage(Component.literal("7枠すべて選択してから決定してください。"));
                    return;
                }
                // The kit loadout is applied before the selected skills, and the container closes
                // only after both.
                KitManager.applyLoadout(sp, kit);
                SkillConfig.applySelected(sp, kit.id());
                player.closeContainer();
                sp.sendSystemMessage(Component.literal("Kit「" + kit.name() + "」のロードアウトを適用しました。消耗品はデュエル開始時に配布されます。"));
            }
            case 49 -> EldeTix.openKitMenu(sp, 0);
            case 52 -> {
                // Clears by player id alone, then rebuild refreshes the labels and the count.
                SkillConfig.clearSelection(sp.getUUID());
                rebuild();
            }
            default -> {
                // Container slots 0..53 swallow clicks; ids outside that range, such as player
                // inventory slots or the outside-window id, go to the default handling.
                if (slotId >= 0 && slotId < 54) return;
                super.clicked(slotId, button, clickType, player);
            }
        }
    }

    private void rebuild() {
        build();
        // Sends the rebuilt items to the client, which keeps the old labels otherwise.
        broadcastChanges();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click moves nothing.
        return ItemStack.EMPTY;
    }
}
