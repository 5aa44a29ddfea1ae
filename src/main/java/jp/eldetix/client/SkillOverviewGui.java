/*
 * Draws the loadout screen from the state held in ClientState: category tabs, a seven-row summary,
 * an icon grid of the equipped skills and a row of six buttons. Each render pass reads the state
 * again, and the tab loop records the hovered category that the preview pane uses for its hint.
 * Clicks are tested against the same geometry. A tab opens SkillBrowserGui for that category, and
 * the buttons switch to the kit or set screens, send "clear_all" or "apply" through GuiDraw.send,
 * or close. Tabs, clearing and applying need a selected kit, and applying also needs all seven
 * slots filled.
 */
package jp.eldetix.client;

import jp.eldetix.SkillConfig;
import jp.eldetix.net.LoadoutPayloads;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import yesman.epicfight.skill.Skill;

/** Server-loadout skill overview. Clicking a category opens the skill grid browser. */
public final class SkillOverviewGui extends Screen {
    /**
     * Rows follow the selection list order 0..6, the same indices SkillBrowserGui uses.
     */
    private static final String[] ROW_LABELS = new String[]{
            "回避", "ガード", "パッシブ 1", "パッシブ 2", "パッシブ 3", "アイデンティティ", "モビリティ"
    };
    private static final String[] SHORT_LABELS = new String[]{
            "回避", "ガード", "P1", "P2", "P3", "ID", "移動"
    };

    /**
     * Set during each render's tab loop and read by drawEquipped; it stays null when no kit is
     * selected.
     */
    private SkillConfig.Category hoveredCategory;

    public SkillOverviewGui() {
        super(Component.literal("Skill Loadout"));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    // === Responsive geometry ===
    // Panel size is clamped to the current screen size.
    private int panelW() { return Math.max(1, Math.min(1500, this.width - 16)); }
    private int panelH() { return Math.max(1, Math.min(780, this.height - 16)); }
    private int left() { return (this.width - panelW()) / 2; }
    private int top() { return (this.height - panelH()) / 2; }
    /**
     * Five tabs share the width left after the margins and four 10-pixel gaps, e.g. panel 1000
     * gives 912/5 = 182, within 52..200.
     */
    private int tabW() { return Math.max(52, Math.min(200, (panelW() - 48 - 40) / 5)); }
    /**
     * Six buttons share the width, e.g. panel 1000 gives 152, clamped to 140.
     */
    private int bw() { return Math.max(40, Math.min(140, (panelW() - 48 - 40) / 6)); }
    private int buttonX(int i) { return left() + 24 + i * (bw() + 8); }
    private int buttonY() { return top() + panelH() - 48; }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTicks) {
        LoadoutPayloads.StatePayload state = ClientState.get();
        // An empty kit id means no kit, which disables the tabs and the clear and apply buttons.
        boolean hasKit = !state.selectedKitId().isEmpty();
        int left = left();
        int top = top();
        int pw = panelW();
        int ph = panelH();
        GuiDraw.panel(g, this.width, this.height, left, top, pw, ph);

        g.drawString(this.font, "SKILL LOADOUT", left + 24, top + 18, 0xFFFFFFFF);
        g.drawString(this.font, GuiDraw.VERSION, left + pw - 58, top + 18, 0xFF718090);
        String subtitle = hasKit
                ? "Kit: " + state.selectedKitName() + "  /  カテゴリを選択してスキルを装備"
                : "先にKitを選択してください";
        g.drawString(this.font, this.font.plainSubstrByWidth(subtitle, Math.max(1, pw - 100)), left + 24, top + 38, hasKit ? 0xFFA8B2BF : 0xFFD08A8A);

        // Cleared before the loop so the hint disappears once the cursor leaves every tab.
        hoveredCategory = null;
        int x = left + 24;
        int y = top + 74;
        int w = tabW();
        for (SkillConfig.Category category : SkillConfig.Category.values()) {
            boolean hover = hasKit && GuiDraw.in(mx, my, x, y, w, 34);
            if (hover) {
                hoveredCategory = category;
            }
            g.fill(x, y, x + w, y + 34, hover ? 0xFF35495D : 0xFF222B35);
            g.fill(x, y, x + w, y + 2, hover ? 0xFF8FB7D6 : 0xFF43515F);
            g.drawCenteredString(this.font, category.display(), x + w / 2, y + 11, hasKit ? 0xFFFFFFFF : 0xFF6F7B88);
            x += w + 10;
        }

        int innerW = Math.max(1, pw - 48);
        // The summary takes 54% of the inner width and the preview the rest after a 12-pixel gap.
        int summaryW = Math.max(1, innerW * 54 / 100);
        int previewX = left + 24 + summaryW + 12;
        int previewW = Math.max(1, left + pw - 24 - previewX);
        drawSummary(g, state, left + 24, top + 118, summaryW);
        drawEquipped(g, state, previewX, top + 118, previewW);

        int by = buttonY();
        // Counts filled slots; only a full 7 of 7 enables the confirm button.
        int count = (int) state.selection().stream().filter(s -> !s.isBlank()).count();
        GuiDraw.button(g, this.font, buttonX(0), by, bw(), 30, "Kit変更", true, mx, my);
        GuiDraw.button(g, this.font, buttonX(1), by, bw(), 30, "おすすめ構成", true, mx, my);
        GuiDraw.button(g, this.font, buttonX(2), by, bw(), 30, "マイセット", true, mx, my);
        GuiDraw.button(g, this.font, buttonX(3), by, bw(), 30, "全て解除", hasKit, mx, my);
        GuiDraw.button(g, this.font, buttonX(4), by, bw(), 30, "決定 " + count + "/7", hasKit && count == 7, mx, my);
        GuiDraw.button(g, this.font, buttonX(5), by, bw(), 30, "閉じる", true, mx, my);
    }

    private void drawSummary(GuiGraphics g, LoadoutPayloads.StatePayload state, int x, int y, int summaryW) {
        g.drawString(this.font, "CURRENT LOADOUT", x, y, 0xFFFFFFFF);
        // Seven rows fit the panel height less 190, within 18..32, e.g. height 780 gives 84,
        // clamped to 32.
        int rowH = Math.max(18, Math.min(32, (panelH() - 190) / 7));
        for (int i = 0; i < ROW_LABELS.length; i++) {
            int yy = y + 22 + i * (rowH + 3);
            String id = state.selection().get(i);
            boolean empty = id.isBlank();
            g.fill(x, yy, x + summaryW, yy + rowH, 0xFF19212A);
            g.fill(x, yy, x + 3, yy + rowH, empty ? 0xFF2C3947 : 0xFF83AACA);
            int ty = yy + Math.max(3, (rowH - this.font.lineHeight) / 2);
            g.drawString(this.font, ROW_LABELS[i], x + 8, ty, 0xFF9EA8B4);
            // The value column starts 105 pixels in, or at half the width on narrow panels.
            int valueX = x + Math.min(105, summaryW / 2);
            String shown = empty ? "未選択" : GuiDraw.skillName(id);
            g.drawString(this.font, this.font.plainSubstrByWidth(shown, Math.max(1, x + summaryW - 6 - valueX)), valueX, ty, empty ? 0xFF6F7B88 : 0xFFE8EDF2);
        }
    }

    private void drawEquipped(GuiGraphics g, LoadoutPayloads.StatePayload state, int x, int y, int previewW) {
        int paneH = Math.max(1, panelH() - 190);
        g.fill(x, y, x + previewW, y + paneH, 0xFF171F28);
        g.fill(x, y, x + 3, y + paneH, 0xFF34485B);
        g.drawString(this.font, "EQUIPPED SKILLS", x + 18, y + 12, 0xFFFFFFFF);
        // Four columns need 180 pixels, otherwise two; seven entries then take 2 or 4 rows.
        int cols = previewW >= 180 ? 4 : 2;
        int rows = (SHORT_LABELS.length + cols - 1) / cols;
        int gridTop = y + 32;
        int gridBottom = y + paneH - 34;
        int cellW = Math.max(24, (previewW - 24) / cols);
        // Row height is the grid area divided by the row count, within 24..110.
        int cellH = Math.max(24, Math.min(110, (gridBottom - gridTop) / rows));
        for (int i = 0; i < SHORT_LABELS.length; i++) {
            int cx = x + 12 + (i % cols) * cellW;
            int cy = gridTop + (i / cols) * cellH;
            int w = cellW - 6;
            int h = cellH - 6;
            String id = state.selection().get(i);
            boolean empty = id.isBlank();
            g.fill(cx, cy, cx + w, cy + h, 0xFF202933);
            g.fill(cx, cy, cx + w, cy + 2, empty ? 0xFF303A45 : 0xFF83AACA);
            int labelHeight = this.font.lineHeight + 2;
            // The icon leaves room for two label lines below it, within 12..56.
            int iconSize = Math.max(12, Math.min(56, Math.min(w - 8, h - labelHeight * 2 - 4)));
            int iconX = cx + (w - iconSize) / 2;
            int iconY = cy + 4;
            Skill skill = empty ? null : GuiDraw.skill(id);
            GuiDraw.icon(g, skill, iconX, iconY, iconSize);
            g.drawCenteredString(this.font, SHORT_LABELS[i], cx + w / 2, iconY + iconSize + 3, 0xFF9EA8B4);
            // The skill name line is drawn only when the cell is tall enough for the icon and both
            // labels.
            if (h >= iconSize + labelHeight * 2 + 6) {
                g.drawCenteredString(this.font, this.font.plainSubstrByWidth(empty ? "-" : GuiDraw.skillName(id), Math.max(1, w - 4)), cx + w / 2, iconY + iconSize + 3 + labelHeight, 0xFFE8EDF2);
            }
        }
        if (hoveredCategory != null) {
            g.drawString(this.font, this.font.plainSubstrByWidth("クリックで " + hoveredCategory.display() + " を開く", Math.max(1, previewW - 20)), x + 10, y + paneH - 20, 0xFF9EA8B4);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0) {
            return super.mouseClicked(mx, my, button);
        }
        // State, kit and count are read again at click time rather than taken from the last
        // render.
        LoadoutPayloads.StatePayload state = ClientState.get();
        boolean hasKit = !state.selectedKitId().isEmpty();
        int left = left();
        int top = top();
        int x = left + 24;
        int y = top + 74;
        int w = tabW();
        for (SkillConfig.Category category : SkillConfig.Category.values()) {
            if (hasKit && GuiDraw.in(mx, my, x, y, w, 34)) {
                // The browser always opens on passive slot 1.
                minecraft.setScreen(new SkillBrowserGui(category, 1));
                GuiDraw.click();
                return true;
            }
            x += w + 10;
        }
        int by = buttonY();
        int count = (int) state.selection().stream().filter(s -> !s.isBlank()).count();
        if (GuiDraw.in(mx, my, buttonX(0), by, bw(), 30)) {
            minecraft.setScreen(new KitSelectGui());
            GuiDraw.click();
            return true;
        }
        if (GuiDraw.in(mx, my, buttonX(1), by, bw(), 30)) {
            minecraft.setScreen(new SetListGui(SetListGui.TAB_REC));
            GuiDraw.click();
            return true;
        }
        if (GuiDraw.in(mx, my, buttonX(2), by, bw(), 30)) {
            minecraft.setScreen(new SetListGui(SetListGui.TAB_MY));
            GuiDraw.click();
            return true;
        }
        if (hasKit && GuiDraw.in(mx, my, buttonX(3), by, bw(), 30)) {
            GuiDraw.send("clear_all", "", 0);
            GuiDraw.click();
            return true;
        }
        // The same kit and 7-of-7 conditions as the drawn confirm button, so a disabled button
        // ignores clicks.
        if (hasKit && count == 7 && GuiDraw.in(mx, my, buttonX(4), by, bw(), 30)) {
            GuiDraw.send("apply", "", 0);
            GuiDraw.click();
            return true;
        }
        if (GuiDraw.in(mx, my, buttonX(5), by, bw(), 30)) {
            onClose();
            GuiDraw.click();
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public void onClose() {
        // Closes the screen entirely rather than returning to another one.
        minecraft.setScreen(null);
    }
}
