/*
 * Declares the mod's client key bindings as shared static KeyMapping instances and registers them
 * when the game collects key mappings. The bindings cover the menu, duel accept and decline, four
 * spectator controls and a training action. The client tick handler polls these same instances, so
 * a new binding must be declared here and also added to registerKeyMappings.
 */
package jp.eldetix;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

/** Client-only mod-bus events (key bindings). */
@EventBusSubscriber(modid = "eldetix", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class EldeTixClient {
    /**
     * Translation key of the controls-screen group; each binding below passes it as its category.
     */
    public static final String CATEGORY = "key.categories.eldetix";

    /**
     * Default key O; the tick handler opens the main menu with it only while a player exists and
     * no screen is open.
     */
    public static final KeyMapping OPEN_MENU = new KeyMapping(
            "key.eldetix.open_menu", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O, CATEGORY);

    public static final KeyMapping ACCEPT_DUEL = new KeyMapping(
            "key.eldetix.accept_duel", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Y, CATEGORY);

    public static final KeyMapping DECLINE_DUEL = new KeyMapping(
            "key.eldetix.decline_duel", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_N, CATEGORY);

    /** F6-F9 spectator quick controls. */
    public static final KeyMapping SPECTATE_FREE = new KeyMapping(
            "key.eldetix.spectate_free", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F6, CATEGORY);

    public static final KeyMapping SPECTATE_A = new KeyMapping(
            "key.eldetix.spectate_a", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F7, CATEGORY);

    public static final KeyMapping SPECTATE_B = new KeyMapping(
            "key.eldetix.spectate_b", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F8, CATEGORY);

    public static final KeyMapping SPECTATE_STOP = new KeyMapping(
            "key.eldetix.spectate_stop", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F9, CATEGORY);

    /** Bound to a side mouse button by default. */
    public static final KeyMapping TRAINING_INNATE_STACK = new KeyMapping(
            "key.eldetix.training_innate_stack", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_5, CATEGORY);

    private EldeTixClient() {}

    /**
     * Runs on the mod bus while the client sets up; a binding left out of this list gets no entry
     * in the controls screen.
     */
    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_MENU);
        event.register(ACCEPT_DUEL);
        event.register(DECLINE_DUEL);
        event.register(SPECTATE_FREE);
        event.register(SPECTATE_A);
        event.register(SPECTATE_B);
        event.register(SPECTATE_STOP);
        event.register(TRAINING_INNATE_STACK);
    }
}
