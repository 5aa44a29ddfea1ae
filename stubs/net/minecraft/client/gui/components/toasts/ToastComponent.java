// Stand-in for Minecraft's ToastComponent: shows toasts until they hide so that PvP Loadout runs without the game.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class ToastComponent {
    private record Shown(Toast toast, long since) {
    }

    private final Minecraft minecraft;
    private final List<Shown> toasts = new ArrayList<>();
    private long now; // client clock in ms: 50 a tick

    public ToastComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void addToast(Toast toast) {
        toasts.add(new Shown(toast, now));
    }

    public void tick() {
        // Time moves only with ticks here; Minecraft uses the real clock.
        now += 50;
    }

    // Stacks the toasts down from the top right; a toast that answers HIDE is removed.
    public void render(GuiGraphics graphics) {
        int y = 0;
        for (Iterator<Shown> it = toasts.iterator(); it.hasNext(); ) {
            Shown shown = it.next();
            graphics.pose().pushPose();
            graphics.pose().translate(minecraft.getWindow().getGuiScaledWidth() - shown.toast.width(), y, 0);
            Toast.Visibility visibility = shown.toast.render(graphics, this, now - shown.since);
            graphics.pose().popPose();
            if (visibility == Toast.Visibility.HIDE) it.remove();
            else y += shown.toast.height();
        }
    }
}
