// Stand-in for Minecraft's Minecraft: the one local client (player, level, screen, toasts, input) so that PvP Loadout runs without the game.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.ChestMenu;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public MultiPlayerGameMode gameMode;
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Font font = new Font();
    public int mouseX = -1, mouseY = -1; // GUI-scaled pointer position, used for rendering and mousePress
    private final Window window = new Window(960, 540);
    private final ToastComponent toasts = new ToastComponent(this);
    private final SoundManager soundManager = new SoundManager();
    private ServerPlayer bound;
    private Entity cameraEntity;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    // Binds this client to a joined server player; menus opened/closed for that player show up here.
    public void joinWorld(ServerPlayer local) {
        setScreen(null);
        bound = local;
        ClientPacketListener connection = new ClientPacketListener(local);
        level = new ClientLevel(local);
        player = new LocalPlayer(level, connection);
        level.addEntity(player);
        gameMode = new MultiPlayerGameMode(connection);
        cameraEntity = player;
        local.server.packetListeners.add((to, packet) -> {
            if (to != local || bound != local) return;
            PacketDistributor.arrive(() -> {
                if (packet instanceof ClientboundOpenScreenPacket open && open.menu() instanceof ChestMenu chest) {
                    player.containerMenu = chest;
                    setScreen(new ContainerScreen(chest, player.getInventory(), open.title()));
                } else if (packet instanceof ClientboundContainerClosePacket) {
                    player.clientSideCloseContainer();
                }
            });
        });
    }

    /**
     * A null screen stays null here, whereas Minecraft opens the title screen when no level is
     * loaded and may show the death screen when the player is dead.
     */
    public void setScreen(Screen next) {
        Screen old = screen;
        if (next != null) {
            ScreenEvent.Opening event = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(next));
            if (event.isCanceled()) return;
            next = event.getNewScreen();
        }
        if (old != null && next != old) old.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    // What the server sends back during the tick reaches the client after it, as over a real connection.
    public void tick() {
        // Posts only ClientTickEvent.Post, not the Pre event NeoForge also fires each tick, and
        // ticks no world or player.
        PacketDistributor.fromClient(() -> {
            if (screen != null) screen.tick();
            toasts.tick();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        });
    }

    // Draws one frame: the screen, the HUD (RenderGuiEvent.Post) while in a world, then the toasts.
    public List<GuiGraphics.Drawn> render() {
        GuiGraphics graphics = new GuiGraphics();
        // Draws the screen before the HUD, whereas Minecraft draws the HUD first and the open
        // screen over it.
        if (screen != null) screen.render(graphics, mouseX, mouseY, 0);
        if (level != null) NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        toasts.render(graphics);
        return graphics.drawn;
    }

    public void keyPress(int key, int scanCode) {
        if (screen != null) screen.keyPressed(key, scanCode, 0);
        else KeyMapping.click(InputConstants.Type.KEYSYM, key);
    }

    public void charTyped(char c) {
        if (screen != null) screen.charTyped(c, 0);
    }

    public void mousePress(int button) {
        if (screen != null) screen.mouseClicked(mouseX, mouseY, button);
        else KeyMapping.click(InputConstants.Type.MOUSE, button);
    }

    public Window getWindow() {
        return window;
    }

    public Entity getCameraEntity() {
        return cameraEntity;
    }

    public void setCameraEntity(Entity entity) {
        // Only stores the entity, whereas Minecraft also has the game renderer check the entity's
        // post effect.
        cameraEntity = entity;
    }

    public ToastComponent getToasts() {
        return toasts;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }
}
