// Stand-in for Minecraft's ClickType: kinds of slot clicks so that PvP Loadout runs without the game.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL
}
