/*
 * Shows a scrollable list of recommended builds for the selected kit, and a left click on a row
 * sends that row's index to the server with GuiDraw.send and then switches to SkillOverviewGui.
 * The list is read from ClientState on every use, and the layout helpers rebuild panel, row and
 * list geometry from the current window size on each call, so render and mouseClicked find rows in
 * the same places. The scroll field is shared by drawing, clicking and wheel handling, and it is
 * clamped during render and when the wheel moves.
 */
package jp.eldetix.client;

import java.util.List;

import jp.eldetix.net.LoadoutPayloads;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** 推薦構成一覧。行クリックでその構成をサーバへ送って適用。 */
public final class RecommendGui extends Screen {
    /**
     * Labels match a recommendation's skillIds by position, so ids past the seventh are not shown
     * and a shorter list ends the line early.
     */
    private static final String[] SHORT = {"回避", "ガード", "P1", "P2", "P3", "ID", "移動"};
    private int scroll;

    public RecommendGui() { super(Component.literal("Recommended Skills")); }
    @Override public boolean isPauseScreen() { return false; }

    /**
     * The panel is capped at 1400 by 780 with an 8-pixel margin on each side and never falls below
     * 1; for example, a 900-wide window gives a width of 884.
     */
    private int panelW() { return Math.max(1, Math.min(1400, width - 16)); }
    private int panelH() { return Math.max(1, Math.min(780, height - 16)); }
    private int left() { return (width - panelW()) / 2; }
    private int top() { return (height - panelH()) / 2; }
    /**
     * Each row holds three text lines (name, skills, lore) plus padding, and every position
     * calculation adds a 4-pixel gap after each row.
     */
    private int rowH() { return font.lineHeight * 3 + 14; }
    private int listTop() { return top() + 66; }
    private int listH() { return Math.max(1, panelH() - 66 - 56); }
    private List<LoadoutPayloads.RecInfo> recs() { return ClientState.get().recommendations(); }
    /**
     * This is the content height of all rows and gaps minus the visible height; for example, 5
     * rows with rowH 41 take 5 × 45 = 225, which in a 200-pixel list gives 25.
     */
    private int maxScroll() { return Math.max(0, recs().size() * (rowH() + 4) - listH()); }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        int left = left();
        int top = top();
        int pw = panelW();
        int ph = panelH();
        GuiDraw.panel(g, width, height, left, top, pw, ph);
        g.drawString(font, "RECOMMENDED BUILDS", left + 24, top + 18, 0xFFFFFFFF);
        g.drawString(font, GuiDraw.VERSION, left + pw - 58, top + 18, 0xFF718090);
        g.drawString(font, font.plainSubstrByWidth(
                "Kit: " + ClientState.get().selectedKitName() + "  /  クリックで一括適用",
                Math.max(1, pw - 100)), left + 24, top + 38, 0xFFA8B2BF);

        // The clamp runs before drawing because the list or the window may have shrunk since the
        // last scroll, which would leave an out-of-range offset.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
        int lt = listTop();
        int lh = listH();
        g.enableScissor(left + 24, lt, left + pw - 24, lt + lh);
        if (recs().isEmpty()) {
            g.drawString(font, "このKitにはおすすめ構成がありません", left + 28, lt + 6, 0xFF6F7B88);
        }
        int textW = Math.max(1, pw - 48 - 24); // 小窓でも負にならない
        for (int i = 0; i < recs().size(); i++) {
            LoadoutPayloads.RecInfo rec = recs().get(i);
            int y = lt + i * (rowH() + 4) - scroll;
            // Rows wholly outside the visible band are skipped because the scissor would hide them
            // anyway.
            if (y + rowH() < lt || y > lt + lh) continue;
            // The second test stops a row that is partly scrolled out of view from lighting up
            // while the cursor is over the header or the button area.
            boolean hover = GuiDraw.in(mx, my, left + 24, y, pw - 48, rowH())
                    && GuiDraw.in(mx, my, left + 24, lt, pw - 48, lh);
            g.fill(left + 24, y, left + pw - 24, y + rowH(), hover ? 0xFF293746 : 0xFF1A222C);
            g.fill(left + 24, y, left + 27, y + rowH(), hover ? 0xFF83AACA : 0xFF2C3947);
            g.drawString(font, font.plainSubstrByWidth(rec.name(), textW), left + 36, y + 4, 0xFFFFFFFF);
            StringBuilder sb = new StringBuilder();
            for (int k = 0; k < SHORT.length && k < rec.skillIds().size(); k++) {
                String id = rec.skillIds().get(k);
                sb.append(SHORT[k]).append(": ")
                        .append(id.isBlank() ? "-" : GuiDraw.skillName(id)).append("   ");
            }
            g.drawString(font, font.plainSubstrByWidth(sb.toString(), textW), left + 36, y + 4 + font.lineHeight + 3, 0xFF9EA8B4);
            String lore = String.join(" ", rec.lore());
            if (!lore.isBlank()) {
                g.drawString(font, font.plainSubstrByWidth(lore, textW), left + 36, y + 4 + (font.lineHeight + 3) * 2, 0xFF6F7B88);
            }
        }
        g.disableScissor();
        if (maxScroll() > 0) {
            int barX = left + pw - 18;
            g.fill(barX, lt, barX + 3, lt + lh, 0xFF232D37);
            // The thumb height is the visible share of the content with an 8-pixel minimum, and
            // its top moves linearly from lt at scroll 0 to lt + lh − thumbH at maxScroll; for
            // example, lh 200 and maxScroll 25 give a thumbH of 177.
            int thumbH = Math.max(8, lh * lh / (lh + maxScroll()));
            int thumbY = lt + (lh - thumbH) * scroll / maxScroll();
            g.fill(barX, thumbY, barX + 3, thumbY + thumbH, 0xFF83AACA);
        }
        GuiDraw.button(g, font, left + 24, top + ph - 42, 150, 28, "スキル構成へ", true, mx, my);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0) return super.mouseClicked(mx, my, button);
        int left = left();
        int top = top();
        int pw = panelW();
        int ph = panelH();
        if (GuiDraw.in(mx, my, left + 24, top + ph - 42, 150, 28)) {
            minecraft.setScreen(new SkillOverviewGui());
            GuiDraw.click();
            return true;
        }
        // Rows are hit-tested only inside the list band, so rows scrolled out of view above or
        // below cannot be clicked.
        if (GuiDraw.in(mx, my, left + 24, listTop(), pw - 48, listH())) {
            for (int i = 0; i < recs().size(); i++) {
                int y = listTop() + i * (rowH() + 4) - scroll;
                if (GuiDraw.in(mx, my, left + 24, y, pw - 48, rowH())) {
                    // クリックされた行の番号をサーバへ送る
                    GuiDraw.send("recommend", "", i);
                    minecraft.setScreen(new SkillOverviewGui());
                    GuiDraw.click();
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        if (maxScroll() > 0) {
            // Each wheel event moves half a row in the direction opposite to sy, clamped to
            // 0..maxScroll, and only the sign of sy counts, so larger deltas do not scroll faster.
            scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(sy) * (rowH() / 2)));
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    public void onClose() { minecraft.setScreen(new SkillOverviewGui()); }
}
