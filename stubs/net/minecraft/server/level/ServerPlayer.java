// Stand-in for Minecraft's ServerPlayer: plain state so that PvP Loadout runs without the game.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private Entity camera = this;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public Entity getCamera() {
        return camera;
    }

    public void setCamera(Entity entity) {
        camera = entity == null ? this : entity;
    }

    /**
     * Changing level here only moves the entity between the two levels' entity maps, while the
     * game also sends the client respawn and position packets.
     */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        if (level != level()) {
            serverLevel().removeEntity(this);
            level.addFreshEntity(this);
        }
        moveTo(x, y, z, yaw, pitch);
    }

    public boolean setGameMode(GameType type) {
        if (!gameMode.changeGameModeForPlayer(type)) return false;
        if (type != GameType.SPECTATOR) setCamera(this);
        return true;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    protected boolean isInvulnerableTo(DamageSource source) {
        GameType mode = gameMode.getGameModeForPlayer();
        return super.isInvulnerableTo(source) || mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
    }

    /**
     * Posts no PlayerContainerEvent.Open, which NeoForge fires when the game opens a menu.
     */
    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        connection.send(new ClientboundOpenScreenPacket(menu.containerId, menu, provider.getDisplayName()));
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        if (containerMenu == inventoryMenu) return;
        int id = containerMenu.containerId;
        super.closeContainer();
        connection.send(new ClientboundContainerClosePacket(id));
    }

    /**
     * Operators always get 4 and others 0, while the game uses each operator's configured level
     * and also grants the singleplayer owner.
     */
    public int getPermissionLevel() {
        return server.getPlayerList().isOp(getGameProfile()) ? 4 : 0;
    }

    @Override
    public boolean hasPermissions(int level) {
        return getPermissionLevel() >= level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, serverLevel(), this, getPermissionLevel());
    }

    public void sendSystemMessage(Component message) {
        connection.send(new ClientboundSystemChatPacket(message, false));
    }
}
