/*
 * Shows the duels held in the client's spectatable-duel cache as a scrollable list, and a click on
 * a row starts spectating. The screen sends a request for the list on init and then every 20
 * ticks. render always reads whatever the cache holds, so rows can appear, vanish or shift between
 * frames. The layout helpers derive every rectangle from the scaled screen size, and render,
 * mouseClicked and mouseScrolled share those helpers and the scroll offset.
 */
package jp.eldetix;

import java.util.List;

import jp.eldetix.client.ClientSpectatableDuels;
import jp.eldetix.client.GuiDraw;
import jp.eldetix.net.LoadoutPayloads;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** 進行中のPvP一覧画面。行選択でサーバーへ観戦コマンドを送る。 */
public final class SpectateScreen extends Screen {
    /**
     * Row height; rows are spaced ROW_H + 4 = 38 pixels apart.
     */
    private static final int ROW_H = 34;
    private final Screen parent;
    /**
     * Counts ticks up to the next refresh request.
     */
    private int refreshTicks;
    /**
     * Scroll offset in pixels, kept within 0..maxScroll().
     */
    private int scroll;
    public SpectateScreen(Screen parent) { super(Component.literal("PvP観戦")); this.parent = parent; }
    @Override protected void init() { request(); }
    private void request() { GuiDraw.send("request_spectatable_duels", "", 0); }
    private List<LoadoutPayloads.SpectatableDuel> duels() { return ClientSpectatableDuels.get().duels(); }
    private int panelW() { return Math.max(1, Math.min(480, width - 16)); }
    private int panelH() { return Math.max(1, Math.min(360, height - 16)); }
    private int left() { return (width - panelW()) / 2; }
    private int top() { return (height - panelH()) / 2; }
    private int listX() { return left() + 24; }
    private int listY() { return top() + 66; }
    private int listW() { return Math.max(40, panelW() - 48); }
    /**
     * At least one row tall; e.g. panelH 360 leaves 238.
     */
    private int listH() { return Math.max(ROW_H, panelH() - 122); }
    /**
     * Total row span beyond the visible height; e.g. 10 duels give 380 - 238 = 142 with a 360-high
     * panel.
     */
    private int maxScroll() { return Math.max(0, duels().size() * (ROW_H + 4) - listH()); }
    private int backY() { return top() + panelH() - 42; }
    private int backW() { return Math.max(60, Math.min(180, panelW() - 48)); }

    @Override public void tick() {
        super.tick();
        // Resets before requesting, so one request goes out per 20 ticks, one second at the normal
        // tick rate.
        if (++refreshTicks >= 20) { refreshTicks = 0; request(); }
    }
    @Override public void onClose() { minecraft.setScreen(parent); }

    @Override public void render(GuiGraphics g, int mx, int my, float partialTick) {
        GuiDraw.panel(g, width, height, left(), top(), panelW(), panelH());
        GuiDraw.header(g, font, left(), top(), panelW(), title.getString(), "サーバーで進行中のPvP対戦を選択してください。", 0xFFA8B2BF);
        int x = listX(); int y = listY(); int w = listW(); int h = listH();
        // Clamped every frame because a refresh can shrink the list and leave the old offset past
        // the end.
        List<LoadoutPayloads.SpectatableDuel> list = duels(); scroll = Math.max(0, Math.min(scroll, maxScroll()));
        if (list.isEmpty()) {
            g.drawWordWrap(font, Component.literal("観戦できる対戦はありません。対戦開始後に更新してください。"), x, y + 4, w, 0xFF6F7B88);
        } else {
            // The scissor clips rows that straddle the list edges.
            g.enableScissor(x, y, x + w, y + h);
            for (int i = 0; i < list.size(); i++) {
                int ry = y + i * (ROW_H + 4) - scroll;
                // Rows entirely outside the list are skipped.
                if (ry + ROW_H < y || ry > y + h) continue;
                // Also requires the cursor inside the list so the clipped part of a row does not
                // highlight.
                boolean hover = GuiDraw.in(mx, my, x, ry, w, ROW_H) && GuiDraw.in(mx, my, x, y, w, h);
                g.fill(x, ry, x + w, ry + ROW_H, hover ? 0xFF293746 : 0xFF1A222C);
                g.fill(x, ry, x + w, ry + 2, hover ? 0xFF617B93 : 0xFF303A45);
                String label = list.get(i).playerA() + "  vs  " + list.get(i).playerB();
                // Trims the label to the row width minus its side padding.
                g.drawString(font, font.plainSubstrByWidth(label, w - 20), x + 10, ry + 13, 0xFFFFFFFF, false);
            }
            g.disableScissor();
        }
        GuiDraw.button(g, font, left() + 24, backY(), backW(), 28, Component.translatable("eldetix.button.back").getString(), true, mx, my);
    }

    @Override public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0) return super.mouseClicked(mx, my, button);
        if (GuiDraw.in(mx, my, left() + 24, backY(), backW(), 28)) { GuiDraw.click(); onClose(); return true; }
        int x = listX(); int y = listY(); int w = listW(); int h = listH();
        // This outer check ignores clicks on row parts clipped outside the list.
        if (GuiDraw.in(mx, my, x, y, w, h)) {
            List<LoadoutPayloads.SpectatableDuel> list = duels();
            for (int i = 0; i < list.size(); i++) {
                int ry = y + i * (ROW_H + 4) - scroll;
                if (GuiDraw.in(mx, my, x, ry, w, ROW_H)) {
                    GuiDraw.click();
                    // Spectates by the first player's name and closes all screens; with no player
                    // the click is still consumed.
                    if (minecraft.player != null) { minecraft.player.connection.sendCommand("duel spectate " + list.get(i).playerA()); minecraft.setScreen(null); }
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        if (maxScroll() > 0 && GuiDraw.in(mx, my, listX(), listY(), listW(), listH())) {
            // One wheel notch moves half a row (17 pixels), toward the top for positive sy,
            // clamped to the scroll range.
            scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(sy) * (ROW_H / 2)));
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }
}
