/*
 * Shows an incoming duel invite as a toast and lets the player answer it, tracking one invite at a
 * time through the static current. handle takes invite packets: it dismisses any earlier toast
 * and, when the payload is active, adds a new one and makes it current. respond sends the accept
 * or decline command only while a toast is pending. render hides the toast once it is dismissed or
 * its time runs out, clearing current if it still points to it.
 */
package jp.eldetix.client;

import java.util.UUID;

import jp.eldetix.EldeTixClient;
import jp.eldetix.net.LoadoutPayloads;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;

/** 受信側に表示する決闘招待の通知Toast。 */
public final class DuelInviteToast implements Toast {
    private static DuelInviteToast current;
    private final UUID from;
    private final String name;
    private final long displayMs;
    private boolean dismissed;

    private DuelInviteToast(UUID from, String name, int seconds) {
        this.from = from;
        this.name = name;
        // A non-positive seconds value means no timeout. Otherwise the toast ends 800 ms before
        // the given window, but never under 3 s: 10 s gives 9200 ms, and 2 s gives 3000 ms.
        this.displayMs = seconds <= 0 ? Long.MAX_VALUE : Math.max(3_000L, seconds * 1_000L - 800L);
    }

    public static void handle(LoadoutPayloads.DuelInvitePayload p) {
        // Marking the old toast dismissed makes its next render return HIDE, so a replaced invite
        // does not stay on screen.
        if (current != null) current.dismissed = true;
        current = null;
        if (!p.active()) return;

        DuelInviteToast toast = new DuelInviteToast(p.from(), p.name(), p.seconds());
        current = toast;
        Minecraft.getInstance().getToasts().addToast(toast);
    }

    public static boolean hasPending() { return current != null && !current.dismissed; }

    public static void respond(boolean accept) {
        // Does nothing without a pending toast or a local player; the toast is cleared only after
        // the command is sent.
        if (!hasPending()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        mc.player.connection.sendCommand(accept ? "duel accept" : "duel decline");
        current.dismissed = true;
        current = null;
    }

    @Override public int width() { return 220; }

    @Override
    public Visibility render(GuiGraphics g, ToastComponent toasts, long timeSinceLastVisible) {
        if (dismissed || timeSinceLastVisible >= displayMs) {
            // Clears current only when it is this toast, since handle may already have swapped in
            // a newer invite.
            if (current == this) current = null;
            return Visibility.HIDE;
        }

        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        int w = width();
        int h = height();
        g.fill(0, 0, w, h, GuiDraw.PANEL);
        g.fill(0, 0, w, 1, 0xff3a5268);
        g.fill(0, 0, 3, h, GuiDraw.ACCENT);
        g.fill(8, 4, 32, 28, 0xff465562);
        PlayerFaceRenderer.draw(g, skin(mc), 9, 5, 22);

        String title = font.plainSubstrByWidth(
                Component.translatable("eldetix.toast.title", name).getString(), w - 42);
        g.drawString(font, title, 38, 5, GuiDraw.TEXT, false);
        int x = 38;
        // chip returns the x just past its label, so the decline chip starts 8 px after the accept
        // chip.
        x = chip(g, font, x, 16, EldeTixClient.ACCEPT_DUEL.getTranslatedKeyMessage().getString(),
                Component.translatable("eldetix.toast.accept").getString(), 0xff5fbf7f);
        chip(g, font, x + 8, 16, EldeTixClient.DECLINE_DUEL.getTranslatedKeyMessage().getString(),
                Component.translatable("eldetix.toast.decline").getString(), 0xffd0605e);

        if (displayMs != Long.MAX_VALUE) {
            // The fraction of time left sets the bottom bar width: at 4600 of 9200 ms, left is 0.5
            // and 110 of 220 px stay filled.
            float left = 1.0F - Math.min(1.0F, (float) timeSinceLastVisible / displayMs);
            g.fill(0, h - 2, w, h, GuiDraw.BG);
            g.fill(0, h - 2, Math.round(w * left), h, GuiDraw.ACCENT);
        }
        return Visibility.SHOW;
    }

    private static int chip(GuiGraphics g, Font font, int x, int y, String key, String label, int color) {
        int cw = font.width(key) + 8;
        g.fill(x, y, x + cw, y + 12, 0xff232d37);
        g.fill(x, y, x + cw, y + 1, color);
        g.drawString(font, key, x + 4, y + 2, GuiDraw.TEXT, false);
        g.drawString(font, label, x + cw + 4, y + 2, GuiDraw.TEXT_SUB, false);
        // Right edge of the label: pad, key box, gap, then label width.
        return x + cw + 4 + font.width(label);
    }

    /**
     * Uses the inviter's skin from the connection's player list when known, else the default skin
     * derived from the UUID.
     */
    private PlayerSkin skin(Minecraft mc) {
        if (mc.getConnection() != null) {
            PlayerInfo info = mc.getConnection().getPlayerInfo(from);
            if (info != null) return info.getSkin();
        }
        return DefaultPlayerSkin.get(from);
    }
}
