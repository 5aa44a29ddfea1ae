/*
 * Server-side 9x6 chest menu that shows one page of configured kits and turns slot clicks into kit
 * choices. The constructor takes a snapshot of KitConfig.getKits and fills slots 0–44 with the
 * kits' main items, named after each kit, and the bottom row with page, close and info controls.
 * clicked routes page clicks to EldeTix.openKitMenu. A ready kit is first applied with
 * KitManager.applyLoadout, and then the skill menu opens. Every other click on the 54 container
 * slots is swallowed so the display items cannot be taken.
 */
package jp.eldetix;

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

/**
 * Kit選択GUI。GENERIC_9x6。スロット0〜44にKit、
 * 45: 前ページ(前があるときだけ), 47: 閉じる, 49: 説明,
 * 53: 次ページ(次があるときだけ)。
 */
public class KitMenu extends ChestMenu {
    /**
     * The first five rows hold kits, so page p shows kit indices p*45 through p*45+44.
     */
    private static final int PAGE_SIZE = 45;

    private final Container container;
    private final List<KitConfig.Kit> kits;
    private final int page;

    public KitMenu(int id, Inventory inventory, int page) {
        this(id, inventory, new SimpleContainer(54), page);
    }

    private KitMenu(int id, Inventory inventory, Container container, int page) {
        super(MenuType.GENERIC_9x6, id, inventory, container, 6);
        this.container = container;
        // A snapshot, so a config reload while the menu is open does not shift the indices used by
        // clicked.
        this.kits = KitConfig.getKits();
        // Negative pages are clamped to 0. A page past the end shows an empty grid, with only the
        // previous arrow and controls.
        this.page = Math.max(0, page);
        build();
    }

    private void build() {
        // With 100 kits on page 2, start is 90 and end is 100, so slots 0–9 are filled and no next
        // arrow appears, because end equals the size.
        int start = page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, kits.size());
        for (int i = start; i < end; i++) {
            KitConfig.Kit kit = kits.get(i);
            ItemStack icon = kit.main().copy();
            icon.set(DataComponents.CUSTOM_NAME, Component.literal(kit.name()));
            container.setItem(i - start, icon);
        }

        if (page > 0) {
            container.setItem(45, named(Items.ARROW, "前のページ"));
        }
        container.setItem(47, named(Items.BARRIER, "閉じる"));
        // The 1-based page number is written into the book's name, which the client screen reads
        // back to number the kits.
        container.setItem(49, named(Items.BOOK, "Kitを選択してください  Page " + (page + 1)));
        if (end < kits.size()) {
            container.setItem(53, named(Items.ARROW, "次のページ"));
        }
    }

    private static ItemStack named(Item item, String name) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return stack;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Only the server copy of the menu acts; a client-side call returns without doing
        // anything.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        if (slotId == 47) {
            player.closeContainer();
            return;
        }
        if (slotId == 45 && page > 0) {
            EldeTix.openKitMenu(serverPlayer, page - 1);
            return;
        }
        // Same test as end < kits.size() in build, so the arrow and the click always agree.
        if (slotId == 53 && (page + 1) * PAGE_SIZE < kits.size()) {
            EldeTix.openKitMenu(serverPlayer, page + 1);
            return;
        }
        if (slotId >= 0 && slotId < PAGE_SIZE) {
            int index = page * PAGE_SIZE + slotId;
            // Clicks on empty grid slots past the last kit do nothing.
            if (index < kits.size()) {
                KitConfig.Kit kit = kits.get(index);
                if (!kit.isReady()) {
                    serverPlayer.sendSystemMessage(Component.literal("このKitはmain/subが未設定です。"));
                    return;
                }
                // Kitを反映してからスキル選択へ進む。
                KitManager.applyLoadout(serverPlayer, kit);
                EldeTix.openSkillMenu(serverPlayer, kit);
            }
            return;
        }
        // プレイヤーインベントリ領域だけは通常操作を許可し、装飾スロットは固定する。
        if (slotId >= 0 && slotId < 54) {
            return;
        }
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking moves nothing, in either direction.
        return ItemStack.EMPTY;
    }
}
