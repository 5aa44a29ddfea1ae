// Stand-in for Minecraft's MultiPlayerGameMode: sends the local client's menu clicks to the server so that PvP Loadout runs without the game.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) {
        this.connection = connection;
    }

    // The server applies the click to its player's open menu when the container id matches.
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        ServerPlayer server = connection.player;
        AbstractContainerMenu menu = server.containerMenu;
        if (menu.containerId != containerId) return;
        // Applies the click straight to the server menu; Minecraft sends a packet instead.
        menu.clicked(slotId, button, type, server);
        menu.broadcastChanges();
    }
}
