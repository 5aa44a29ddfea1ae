// Stand-in for Minecraft's ClientPacketListener: the local client's link to its player on the server so that PvP Loadout runs without the game.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public class ClientPacketListener {
    final ServerPlayer player;

    public ClientPacketListener(ServerPlayer player) {
        this.player = player;
    }

    public GameProfile getLocalGameProfile() {
        return player.getGameProfile();
    }

    // Runs the command (without '/') on the server as this client's player.
    public void sendCommand(String command) {
        PacketDistributor.fromClient(() -> player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command));
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        ServerPlayer joined = player.server.getPlayerList().getPlayer(id);
        // A new PlayerInfo each call, while Minecraft returns one kept per player.
        return joined == null ? null : new PlayerInfo(joined.getGameProfile());
    }

    // What the server does on the client's "container closed": back to the player's own inventory, nothing sent back.
    public void sendContainerClose() {
        player.containerMenu = player.inventoryMenu;
    }
}
