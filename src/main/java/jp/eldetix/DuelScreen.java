/*
 * Client screen that lists the other players in the client's level as scrollable rows, each
 * showing a face, a name and a challenge button, with four footer buttons below. Clicking anywhere
 * on a row sends a "duel <name>" command and returns to the parent screen. The footer buttons go
 * back, open SpectateScreen, open PvbScreen, or send both cancel commands. init takes the player
 * snapshot, and every layout helper recomputes from the current width and height, so render, click
 * and scroll handling share the same geometry.
 */
package jp.eldetix;

import java.util.ArrayList;
import java.util.List;

import jp.eldetix.client.GuiDraw;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;

public final class DuelScreen extends Screen {
    /**
     * Rows are placed ROW_H + 4 = 32 pixels apart.
     */
    private static final int ROW_H = 28;
    private final Screen parent;
    /**
     * names and skins are parallel lists: index i in each describes the same player.
     */
    private final List<String> names = new ArrayList<>();
    private final List<PlayerSkin> skins = new ArrayList<>();
    /**
     * Pixel offset into the list; render and mouseScrolled keep it within 0..maxScroll.
     */
    private int scroll;

    public DuelScreen(Screen parent) {
        super(Component.translatable("screen.eldetix.duel"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The lists are cleared first because init runs again on resize, and the rows would
        // otherwise be duplicated.
        names.clear();
        skins.clear();
        // With no level or player the lists stay empty, and render shows the no-players message.
        if (minecraft.level == null || minecraft.player == null) return;
        for (AbstractClientPlayer player : minecraft.level.players()) {
            // The local player is skipped by UUID.
            if (player.getUUID().equals(minecraft.player.getUUID())) continue;
            names.add(player.getGameProfile().getName());
            skins.add(player.getSkin());
        }
    }

    /**
     * The panel is at most 480x360 with an 8-pixel margin on each side, and never below 1.
     */
    private int panelW() { return Math.max(1, Math.min(480, this.width - 16)); }
    private int panelH() { return Math.max(1, Math.min(360, this.height - 16)); }
    private int left() { return (this.width - panelW()) / 2; }
    private int top() { return (this.height - panelH()) / 2; }

    private int listX() { return left() + 24; }
    private int listY() { return top() + 66; }
    private int listW() { return Math.max(40, panelW() - 48); }
    /**
     * Panel height minus the 66-pixel header offset and a 56-pixel footer area; a 360-pixel panel
     * gives 238.
     */
    private int listH() { return Math.max(28, panelH() - 66 - 56); }
    /**
     * Total row height minus the visible height; for example, 10 players give 320 - 238 = 82.
     */
    private int maxScroll() { return Math.max(0, names.size() * (ROW_H + 4) - listH()); }

    /**
     * A quarter of the list width, clamped to 48..100; a 432-pixel list gives 108, which is
     * clamped to 100.
     */
    private int inviteW() { return Math.max(48, Math.min(100, listW() / 4)); }

    private int backY() { return top() + panelH() - 42; }
    private int footerGap() { return 6; }
    /**
     * Four buttons and three 6-pixel gaps share the panel width minus 48 of padding; a 480-pixel
     * panel gives (432 - 18) / 4 = 103.
     */
    private int footerW() { return Math.max(40, (panelW() - 48 - footerGap() * 3) / 4); }
    private int footerX(int index) { return left() + 24 + index * (footerW() + footerGap()); }

    private void sendDuelRequest(String name) {
        if (minecraft.player == null) return;
        minecraft.player.connection.sendCommand("duel " + name);
        // The screen closes right after the command is sent, without waiting for any reply.
        minecraft.setScreen(parent);
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        GuiDraw.panel(g, width, height, left(), top(), panelW(), panelH());
        GuiDraw.header(g, font, left(), top(), panelW(), title.getString(), Component.translatable("eldetix.info.duel_players").getString(), 0xFFA8B2BF);

        int x = listX();
        int y = listY();
        int w = listW();
        int h = listH();

        // The clamp runs here because a resize can shrink maxScroll below the stored offset.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));

        if (names.isEmpty()) {
            g.drawString(font, font.plainSubstrByWidth(Component.translatable("eldetix.duel.no_players").getString(), w), x, y + 4, 0xFF6F7B88);
        } else {
            // The scissor clips rows that sit only partly inside the viewport.
            g.enableScissor(x, y, x + w, y + h);

            for (int i = 0; i < names.size(); i++) {
                int ry = y + i * (ROW_H + 4) - scroll;
                // Rows lying wholly above or below the viewport are skipped.
                if (ry + ROW_H < y || ry > y + h) continue;

                // The second test stops the clipped-off part of a row outside the viewport from
                // lighting up.
                boolean hover = GuiDraw.in(mx, my, x, ry, w, ROW_H) && GuiDraw.in(mx, my, x, y, w, h);
                g.fill(x, ry, x + w, ry + ROW_H, hover ? 0xFF293746 : 0xFF1A222C);
                g.fill(x, ry, x + w, ry + 2, hover ? 0xFF617B93 : 0xFF303A45);
                PlayerFaceRenderer.draw(g, skins.get(i), x + 8, ry + 4, 20);
                // The name width leaves room for the face on the left and the invite button on the
                // right.
                g.drawString(font, font.plainSubstrByWidth(names.get(i), Math.max(1, w - inviteW() - 46)), x + 34, ry + 11, 0xFFFFFFFF);
                GuiDraw.button(g, font, x + w - inviteW() - 4, ry + 3, inviteW(), 22, Component.translatable("eldetix.button.challenge").getString(), true, mx, my);
            }

            g.disableScissor();

            if (maxScroll() > 0) {
                int barX = x + w - 3;
                g.fill(barX, y, barX + 3, y + h, 0xFF232D37);
                // The thumb is proportional to the visible fraction: h = 238 and maxScroll = 82
                // give 238 * 238 / 320 = 177. Its top moves from 0 to h - thumbH as scroll goes
                // from 0 to maxScroll.
                int thumbH = Math.max(8, h * h / (h + maxScroll()));
                g.fill(barX, y + (h - thumbH) * scroll / maxScroll(), barX + 3, y + (h - thumbH) * scroll / maxScroll() + thumbH, 0xFF83AACA);
            }
        }

        GuiDraw.button(g, font, footerX(0), backY(), footerW(), 28, Component.translatable("eldetix.button.back").getString(), true, mx, my);
        GuiDraw.button(g, font, footerX(1), backY(), footerW(), 28, "\u89b3\u6226", true, mx, my);
        GuiDraw.button(g, font, footerX(2), backY(), footerW(), 28, Component.translatable("eldetix.button.pvb").getString(), true, mx, my);
        GuiDraw.button(g, font, footerX(3), backY(), footerW(), 28, "CANCEL", true, mx, my);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only the left button is handled here.
        if (button != 0) return super.mouseClicked(mx, my, button);

        // Footer buttons are tested before the list.
        if (GuiDraw.in(mx, my, footerX(0), backY(), footerW(), 28)) { GuiDraw.click(); onClose(); return true; }
        if (GuiDraw.in(mx, my, footerX(1), backY(), footerW(), 28)) { GuiDraw.click(); minecraft.setScreen(new SpectateScreen(this)); return true; }
        if (GuiDraw.in(mx, my, footerX(2), backY(), footerW(), 28)) { GuiDraw.click(); minecraft.setScreen(new PvbScreen(this)); return true; }
        // Both cancel commands are sent and the screen stays open.
        if (GuiDraw.in(mx, my, footerX(3), backY(), footerW(), 28)) { GuiDraw.click(); if (minecraft.player != null) { minecraft.player.connection.sendCommand("duel cancel"); minecraft.player.connection.sendCommand("pvb cancel"); } return true; }

        int x = listX();
        int y = listY();
        int w = listW();
        int h = listH();

        // Row hits count only inside the viewport, so rows scrolled out of view cannot be clicked.
        if (!names.isEmpty() && GuiDraw.in(mx, my, x, y, w, h)) {
            for (int i = 0; i < names.size(); i++) {
                int ry = y + i * (ROW_H + 4) - scroll;
                // The whole row counts as the hit area, not just the drawn challenge button.
                if (GuiDraw.in(mx, my, x, ry, w, ROW_H)) { GuiDraw.click(); sendDuelRequest(names.get(i)); return true; }
            }
        }

        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        if (maxScroll() > 0 && GuiDraw.in(mx, my, listX(), listY(), listW(), listH())) {
            // Each wheel event moves 14 pixels whatever its magnitude; a positive sy (wheel up)
            // lowers the offset.
            scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(sy) * 14));
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }
}
