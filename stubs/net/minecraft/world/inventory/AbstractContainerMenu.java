// Stand-in for Minecraft's AbstractContainerMenu: an id and a list of slots so that PvP Loadout runs without the game.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    // The stand-in has no cursor stack: plain clicks move nothing; the mod's menus override this.
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    // Client screens read this same menu object, so there is nothing to sync.
    public void broadcastChanges() {
    }
}
