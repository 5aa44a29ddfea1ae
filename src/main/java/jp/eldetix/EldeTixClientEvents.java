/*
 * Client game-bus handlers that replace server-sent chest menus with the mod's own screens, turn
 * key presses into actions, keep the camera on a spectated player and draw the spectator overlay.
 * createCustomScreen matches chest screens by title. It is used when a screen opens and again each
 * tick for chest screens that appeared without the Opening event. Each tick first drains every
 * binding's queued clicks, then updates the camera from SpectatorClientState, then runs that
 * fallback swap. spectatorCamera remembers whether spectating drove the camera last tick, so the
 * camera is put back on the local player only once after spectating ends.
 */
package jp.eldetix;

import jp.eldetix.client.DuelInviteToast;
import jp.eldetix.client.SpectatorClientState;
import jp.eldetix.client.SpectatorOverlay;
import jp.eldetix.net.LoadoutPayloads;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client game-bus event handlers: screen overrides, key bindings and the spectator camera. */
@EventBusSubscriber(modid = "eldetix", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class EldeTixClientEvents {
    /**
     * True while spectating controls the camera; lets updateSpectatorCamera tell the first
     * inactive tick after spectating from later ones.
     */
    private static boolean spectatorCamera;

    private EldeTixClientEvents() {}

    /**
     * Swap an opening chest menu for one of ours when its title matches one of
     * the PvP GUIs.
     */
    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        // Only container screens backed by a ChestMenu are candidates; any other screen opens
        // unchanged.
        if (!(event.getNewScreen() instanceof AbstractContainerScreen<?> container)) return;
        if (!(container.getMenu() instanceof ChestMenu chest)) return;
        Screen custom = createCustomScreen(container, chest);
        // A null result means the title matched none of the GUIs, so the vanilla screen is kept.
        if (custom != null) {
            event.setNewScreen(custom);
        }
    }

    /** GUI-screen factory shared by opening swap and tick-time fallback. */
    private static Screen createCustomScreen(AbstractContainerScreen<?> container,
                                              ChestMenu chest) {
        // Matching uses exact, case-sensitive comparison of the plain-text title, so the server's
        // titles must equal these strings character for character.
        String title = container.getTitle().getString();
        if ("PvP Kit".equals(title)) {
            return new KitPickerScreen(null, chest);
        } else if ("Skill Loadout".equals(title)) {
            return new SkillLoadoutScreen(null, chest);
        } else {
            // Categories are tried in declaration order, and the first whose display() text equals
            // the title wins.
            for (SkillConfig.Category category : SkillConfig.Category.values()) {
                if (category.display().equals(title)) {
                    // Slot 50's hover name carries the page label; parsePage turns "Page 2" into
                    // index 1 and gives 0 when there is no label.
                    int page = parsePage(chest.getSlot(50).getItem().getHoverName().getString());
                    // Stays 1 when the category is not PASSIVE or no marked slot is found.
                    int passiveSlot = 1;
                    if (category == SkillConfig.Category.PASSIVE) {
                        // Checks slots 46 to 48 (45 + 1..3); the first non-empty one whose name
                        // contains the marker text sets the passive slot, so a marker in slot 47
                        // gives 2.
                        for (int i = 1; i <= 3; i++) {
                            if (!chest.getSlot(45 + i).getItem().isEmpty()
                                    && chest.getSlot(45 + i).getItem().getHoverName().getString().contains("←選択先")) {
                                passiveSlot = i;
                                break;
                            }
                        }
                    }
                    return new SkillCategoryScreen(null, chest, category, page, passiveSlot);
                }
            }
        }
        return null;
    }

    /**
     * Handles the mod's key bindings, keeps the spectator camera in sync and
     * replaces matching chest screens that are already open.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // The while loop drains every press queued since the last tick; the menu opens only in a
        // world with no screen already showing.
        while (EldeTixClient.OPEN_MENU.consumeClick()) {
            if (mc.player != null && mc.screen == null) {
                mc.setScreen(new MainMenuScreen());
            }
        }
        while (EldeTixClient.ACCEPT_DUEL.consumeClick()) {
            // Each press calls DuelInviteToast.respond with true; the decline loop below passes
            // false.
            DuelInviteToast.respond(true);
        }
        while (EldeTixClient.DECLINE_DUEL.consumeClick()) {
            DuelInviteToast.respond(false);
        }
        while (EldeTixClient.SPECTATE_FREE.consumeClick()) {
            // Spectator keys send a "spectate_mode" action with "free", "a" or "b" as argument,
            // and F9 sends "spectate_stop" with an empty one; these are sent even while a screen
            // is open.
            PacketDistributor.sendToServer(
                    new LoadoutPayloads.ActionPayload("spectate_mode", "free", 0));
        }
        while (EldeTixClient.SPECTATE_A.consumeClick()) {
            PacketDistributor.sendToServer(
                    new LoadoutPayloads.ActionPayload("spectate_mode", "a", 0));
        }
        while (EldeTixClient.SPECTATE_B.consumeClick()) {
            PacketDistributor.sendToServer(
                    new LoadoutPayloads.ActionPayload("spectate_mode", "b", 0));
        }
        while (EldeTixClient.SPECTATE_STOP.consumeClick()) {
            PacketDistributor.sendToServer(
                    new LoadoutPayloads.ActionPayload("spectate_stop", "", 0));
        }
        // Unlike the spectator keys, this action is sent only in a world with no screen open;
        // presses made otherwise are still drained and dropped.
        while (EldeTixClient.TRAINING_INNATE_STACK.consumeClick()) {
            if (mc.player != null && mc.screen == null) {
                PacketDistributor.sendToServer(
                        new LoadoutPayloads.ActionPayload("training_innate_stack", "", 0));
            }
        }
        // Runs before the early return below, so the camera keeps following while one of the
        // custom screens is open.
        updateSpectatorCamera(mc);
        // Already one of the custom screens, so there is nothing to replace.
        if (mc.screen instanceof MainMenuScreen || mc.screen instanceof KitPickerScreen
                || mc.screen instanceof SkillLoadoutScreen || mc.screen instanceof SkillCategoryScreen) {
            return;
        }
        // Fallback for chest screens that were set without going through the Opening event.
        // Menus without one of our titles stay vanilla.
        if (mc.screen instanceof AbstractContainerScreen<?> container
                && container.getMenu() instanceof ChestMenu chest) {
            Screen custom = createCustomScreen(container, chest);
            if (custom != null) {
                mc.setScreen(custom);
            }
        }
    }

    /**
     * Draws the spectator overlay over the HUD at the window's GUI-scaled size.
     */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        SpectatorOverlay.render(event.getGuiGraphics(), mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
    }

    /**
     * Mode "a" or "b" follows that player by UUID if the client level has them loaded; otherwise
     * the camera stays put and the lookup is retried next tick. Any other mode, such as "free",
     * returns it to the local player. The camera entity is set only when it differs, so it is not
     * reset every tick.
     */
    private static void updateSpectatorCamera(Minecraft mc) {
        LoadoutPayloads.SpectatorStatePayload state = SpectatorClientState.get();
        if (state.active() && mc.level != null && mc.player != null) {
            spectatorCamera = true;
            if ("a".equals(state.cameraMode())) {
                Player p = mc.level.getPlayerByUUID(state.playerA());
                if (p != null && mc.getCameraEntity() != p) mc.setCameraEntity(p);
            } else if ("b".equals(state.cameraMode())) {
                Player p = mc.level.getPlayerByUUID(state.playerB());
                if (p != null && mc.getCameraEntity() != p) mc.setCameraEntity(p);
            } else {
                if (mc.getCameraEntity() != mc.player) mc.setCameraEntity(mc.player);
            }
        } else if (spectatorCamera) {
            // Only once after spectating ends; vanilla spectator mode sets its own camera entity.
            spectatorCamera = false;
            if (mc.getCameraEntity() != mc.player) mc.setCameraEntity(mc.player);
        }
    }

    /** Reads "Page N" (1-based) from the text and returns the 0-based page, or 0. */
    static int parsePage(String title) {
        // Uses the last "Page " occurrence and parses the trimmed rest as an integer: "Skills Page
        // 3" gives 2, "Page 0" is clamped to 0, and "Page 2/5" fails to parse and gives 0.
        int marker = title.lastIndexOf("Page ");
        if (marker < 0) return 0;
        try {
            return Math.max(0, Integer.parseInt(title.substring(marker + 5).trim()) - 1);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
