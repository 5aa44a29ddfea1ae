// Stand-in for Minecraft's MenuType: menu kinds so that PvP Loadout runs without the game.
package net.minecraft.world.inventory;

public final class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>(3);
    public static final MenuType<ChestMenu> GENERIC_9x6 = new MenuType<>(6);
    private final int rows;

    private MenuType(int rows) {
        this.rows = rows;
    }

    @Override
    public String toString() {
        return "generic_9x" + rows;
    }
}
