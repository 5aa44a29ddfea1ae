// Stand-in for Minecraft's Toast: a notification drawn at the top right so that PvP Loadout runs without the game.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.GuiGraphics;

public interface Toast {
    Visibility render(GuiGraphics graphics, ToastComponent toasts, long timeSinceLastVisible);

    default int width() {
        return 160;
    }

    default int height() {
        return 32;
    }

    enum Visibility { SHOW, HIDE }
}
