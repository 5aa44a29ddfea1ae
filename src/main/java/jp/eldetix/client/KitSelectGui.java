/*
 * Lets the player pick a kit from ClientState in a paged 9 by 5 grid, with a detail pane for the
 * hovered kit. render lays out the grid and records the hovered index that drawDetail then reads,
 * and it draws the paging and close buttons. mouseClicked recomputes the same geometry for its hit
 * tests, so the two must stay in step. Picking a ready kit sends select_kit, replaces the local
 * state with that kit and a blank selection, and opens SkillOverviewGui. Scrolling and the arrow
 * buttons change page.
 */
package jp.eldetix.client;

import java.util.List;

import jp.eldetix.net.LoadoutPayloads;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Kit全体を画面高までグリッド化し、詳細・操作ボタンを固定表示する。 */
public final class KitSelectGui extends Screen {
    private static final int COLS = 9;
    private static final int ROWS = 5;
    private static final int PAGE_SIZE = COLS * ROWS;
    private int page;
    private int hovered = -1;

    public KitSelectGui() { super(Component.literal("Kit Loadout")); }
    @Override public boolean isPauseScreen() { return false; }

    /**
     * The panel fills the screen less an 8 px margin on each side, capped at 1600x860 and never
     * below 1.
     */
    private int panelW() { return Math.max(1, Math.min(1600, width - 16)); }
    private int panelH() { return Math.max(1, Math.min(860, height - 16)); }
    private int left() { return (width - panelW()) / 2; }
    private int top() { return (height - panelH()) / 2; }
    /**
     * The detail pane takes 29% of the panel width, clamped to 96..420; a panel width of 1000
     * gives 290.
     */
    private int detailW() { return Math.max(96, Math.min(420, panelW() * 29 / 100)); }
    /**
     * The grid gets what the detail pane and 64 px of margins leave, at least 9 px, split over 9
     * columns: a panel width of 1000 gives (1000-290-64)/9 = 71.
     */
    private int cellW() { return Math.max(1, Math.max(COLS, panelW() - detailW() - 64) / COLS); }
    /**
     * Rows share the height left after 142 px of header and footer, clamped to 24..108; a panel
     * height of 600 gives 91.
     */
    private int cellH() { return Math.max(24, Math.min(108, (panelH() - 142) / ROWS)); }
    private List<LoadoutPayloads.KitInfo> kits() { return ClientState.get().kits(); }
    /**
     * Ceiling division with a floor of one page, so an empty list still shows Page 1 / 1, and 46
     * kits give 2 pages.
     */
    private int pageCount() { return Math.max(1, (kits().size() + PAGE_SIZE - 1) / PAGE_SIZE); }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        int left = left();
        int top = top();
        int pw = panelW();
        int ph = panelH();
        GuiDraw.panel(g, width, height, left, top, pw, ph);
        g.drawString(font, "KIT LOADOUT", left + 24, top + 18, GuiDraw.TEXT);
        g.drawString(font, GuiDraw.VERSION, left + pw - 58, top + 18, 0xff718090);
        g.drawString(font, "使用するKitを選択", left + 24, top + 38, 0xffb4bfcc);
        g.drawString(font, "クリックで選択 / ホバーで詳細", left + 24, top + 58, 0xff7f8b99);

        int gridX = left + 24;
        int gridY = top + 92;
        int cw = cellW();
        int ch = cellH();
        // Reset every frame so the detail pane shows its placeholder once the cursor leaves the
        // grid.
        hovered = -1;
        for (int slot = 0; slot < PAGE_SIZE; slot++) {
            // Slots past the end of the list still draw as empty cards, keeping the grid shape
            // fixed.
            int index = page * PAGE_SIZE + slot;
            int x = gridX + (slot % COLS) * cw;
            int y = gridY + (slot / COLS) * ch;
            int w = cw - 8;
            int h = ch - 8;
            boolean exists = index < kits().size();
            boolean hover = exists && GuiDraw.in(mx, my, x, y, w, h);
            if (hover) hovered = index;
            // The kit whose id equals selectedKitId is drawn with the selected colours.
            boolean current = exists && kits().get(index).id().equals(ClientState.get().selectedKitId());
            g.fill(x, y, x + w, y + h, current ? GuiDraw.CARD_SELECTED : hover ? GuiDraw.CARD_HOVER : GuiDraw.CARD);
            g.fill(x, y, x + w, y + 2, current ? 0xff8cb9dc : hover ? 0xff7895ae : 0xff303a45);
            if (exists) renderKitIcon(g, kits().get(index).main(), x, y, w, h);
        }

        // Drawn after the grid loop so the pane uses the hovered index set in this frame.
        drawDetail(g, left + pw - detailW() - 24, top + 92, detailW(), ph - 154);
        int y = top + ph - 42;
        GuiDraw.button(g, font, left + 24, y, 108, 28, "‹", page > 0, mx, my);
        GuiDraw.button(g, font, left + 150, y, 120, 28, "閉じる", true, mx, my);
        GuiDraw.button(g, font, left + pw - 140, y, 116, 28, "›", page + 1 < pageCount(), mx, my);
        String label = "Page " + (page + 1) + " / " + pageCount();
        g.drawString(font, label, left + pw - 150 - font.width(label), y + 10, GuiDraw.TEXT_SUB);
    }

    private void renderKitIcon(GuiGraphics g, ItemStack stack, int x, int y, int cardW, int cardH) {
        if (stack.isEmpty()) return;
        // Scales the 16 px item to fit the card less 12 px, between 1x and 3.5x: a 63x83 card
        // gives min(51/16, 71/16) = 3.1875 and a 51 px icon.
        float scale = Math.max(1.0F, Math.min(3.5F, Math.min((cardW - 12) / 16.0F, (cardH - 12) / 16.0F)));
        int size = Math.round(16 * scale);
        g.pose().pushPose();
        g.pose().translate(x + (cardW - size) / 2, y + (cardH - size) / 2, 0.0F);
        g.pose().scale(scale, scale, 1.0F);
        g.renderFakeItem(stack, 0, 0);
        g.pose().popPose();
    }

    private void drawDetail(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0xff171f28);
        g.fill(x, y, x + w, y + 2, 0xff40566b);
        g.drawString(font, "KIT DETAILS", x + 18, y + 16, GuiDraw.TEXT);
        int textW = Math.max(1, w - 36);
        // The bounds check also covers a kits list that has shrunk since hovered was set.
        if (hovered < 0 || hovered >= kits().size()) {
            g.drawString(font, font.plainSubstrByWidth("Kitにカーソルを合わせると詳細が表示されます", textW),
                    x + 18, y + 44, 0xff9faab6);
            return;
        }
        LoadoutPayloads.KitInfo kit = kits().get(hovered);
        // The icon box is a third of the pane height, limited by the text width and clamped to
        // 32..96.
        int iconBox = Math.max(32, Math.min(96, Math.min(w - 36, h / 3)));
        renderKitIcon(g, kit.main(), x + 18, y + 40, iconBox, iconBox);
        int ty = y + 40 + iconBox + 8;
        g.drawString(font, font.plainSubstrByWidth(kit.name(), textW), x + 18, ty, GuiDraw.TEXT);
        g.drawString(font, font.plainSubstrByWidth("Main: " + kit.main().getHoverName().getString(), textW),
                x + 18, ty + 14, 0xffcad3dc);
        g.drawString(font, font.plainSubstrByWidth("Sub: " + (kit.sub().isEmpty() ? "-" : kit.sub().getHoverName().getString()), textW),
                x + 18, ty + 28, 0xffcad3dc);
        g.drawString(font, font.plainSubstrByWidth(kit.ready() ? "クリックでこのKitを選択" : "main/sub が未設定のため選択できません", textW),
                x + 18, ty + 46, kit.ready() ? 0xff8895a4 : 0xffd08a8a);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only left clicks are handled here; other buttons go to the default handling.
        if (button != 0) return super.mouseClicked(mx, my, button);
        int left = left();
        int top = top();
        int pw = panelW();
        int ph = panelH();
        int gridX = left + 24;
        int gridY = top + 92;
        int cw = cellW();
        int ch = cellH();
        for (int slot = 0; slot < PAGE_SIZE; slot++) {
            int index = page * PAGE_SIZE + slot;
            // Kits fill slots in order, so the first empty slot ends the search.
            if (index >= kits().size()) break;
            int x = gridX + (slot % COLS) * cw;
            int y = gridY + (slot / COLS) * ch;
            if (GuiDraw.in(mx, my, x, y, cw - 8, ch - 8)) {
                var kit = kits().get(index);
                // A kit that is not ready still consumes the click but does nothing.
                if (kit.ready()) {
                    GuiDraw.send("select_kit", kit.id(), 0);
                    var st = ClientState.get();
                    // Updates local state at once rather than waiting for the server. It keeps
                    // kits, mySets, canEdit and excluded, resets the selection to blankSelection
                    // and sets the fifth component to an empty list.
                    ClientState.set(new LoadoutPayloads.StatePayload(
                            kit.id(), kit.name(), LoadoutPayloads.StatePayload.blankSelection(),
                            st.kits(), List.of(), st.mySets(), st.canEdit(), st.excluded()));
                    minecraft.setScreen(new SkillOverviewGui());
                    GuiDraw.click();
                }
                return true;
            }
        }

        int y = top + ph - 42;
        // These rectangles must match the buttons drawn at the bottom of render.
        if (page > 0 && GuiDraw.in(mx, my, left + 24, y, 108, 28)) { page--; GuiDraw.click(); return true; }
        if (GuiDraw.in(mx, my, left + 150, y, 120, 28)) { onClose(); GuiDraw.click(); return true; }
        if (page + 1 < pageCount() && GuiDraw.in(mx, my, left + pw - 140, y, 116, 28)) {
            page++;
            GuiDraw.click();
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Scrolling down (negative sy) moves to the next page, and scrolling up moves back, each
        // only while such a page exists.
        if (sy < 0 && page + 1 < pageCount()) { page++; return true; }
        if (sy > 0 && page > 0) { page--; return true; }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    /**
     * Closing sets no screen at all, rather than returning to any earlier one.
     */
    @Override public void onClose() { minecraft.setScreen(null); }
}
