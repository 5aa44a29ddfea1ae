package jp.eldetix;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** Puts a kit on a player: main in hotbar slot 1, sub in the offhand, armor in the armor slots. */
public final class KitManager {
    private KitManager() {
    }

    public static void applyLoadout(ServerPlayer player, KitConfig.Kit kit) {
        // The kit choice is recorded before the items are placed.
        KitConfig.select(player.getUUID(), kit.id());
        Inventory inventory = player.getInventory();
        // Copies keep the kit's template stacks from being changed by use. Slot 0 is the first
        // hotbar slot.
        inventory.items.set(0, kit.main().copy());
        inventory.offhand.set(0, kit.sub().copy());
        // Armor index 0 is feet, up to 3 for head.
        inventory.armor.set(0, kit.feet().copy());
        inventory.armor.set(1, kit.legs().copy());
        inventory.armor.set(2, kit.chest().copy());
        inventory.armor.set(3, kit.head().copy());
    }

    /** Empties the inventory, applies the kit and gives the consumables (right before the countdown). */
    public static void prepareForMatch(ServerPlayer player, KitConfig.Kit kit) {
        Inventory inventory = player.getInventory();
        // The inventory is cleared first so that consumables added below fill the free slots after
        // the main item.
        inventory.items.replaceAll(stack -> ItemStack.EMPTY);
        inventory.armor.replaceAll(stack -> ItemStack.EMPTY);
        inventory.offhand.replaceAll(stack -> ItemStack.EMPTY);
        applyLoadout(player, kit);
        for (KitConfig.CountedItem consumable : kit.consumables()) {
            inventory.add(consumable.createStack());
        }
    }
}
