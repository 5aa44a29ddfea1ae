/*
 * Opens a client Screen picked by a string: "kit" and "skills" open their screens, "close" closes,
 * and any other value is ignored.
 */
package jp.eldetix.client;

import net.minecraft.client.Minecraft;

/** Client-only Screen dispatch. */
public final class ClientScreens {
    private ClientScreens() {}

    public static void open(String screen) {
        Minecraft mc = Minecraft.getInstance();
        switch (screen) {
            case "kit" -> mc.setScreen(new KitSelectGui());
            case "skills" -> mc.setScreen(new SkillOverviewGui());
            // Closes only when one of the six listed screens is showing, so any other open screen
            // stays up.
            case "close" -> {
                if (mc.screen instanceof KitSelectGui
                        || mc.screen instanceof SkillOverviewGui
                        || mc.screen instanceof SkillBrowserGui
                        || mc.screen instanceof RecommendGui
                        || mc.screen instanceof SetListGui
                        || mc.screen instanceof SetEditGui) {
                    mc.setScreen(null);
                }
            }
            default -> { }
        }
    }
}
