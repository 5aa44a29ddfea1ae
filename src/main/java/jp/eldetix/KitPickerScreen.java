/*
 * Client screen that draws its own kit-picker panel from a ChestMenu that uses KitMenu's slot
 * layout: kit icons in 0–44, arrows in 45 and 53, and the info book in 49. Layout is derived from
 * the screen size on every frame through the small size helpers. mouseClicked repeats the same
 * geometry to map a click back to a slot, so the two must change together. Selections are not made
 * here: each click is sent to the server as a PICKUP on the menu slot. The server's menu then
 * reacts, and the updated slot contents show up on the next render.
 */
package jp.eldetix;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

public final class KitPickerScreen extends Screen {
    private static final int COLS = 9;
    private static final int ROWS = 5;
    private final Screen parent;
    private final ChestMenu menu;
    private int hoveredSlot = -1;

    public KitPickerScreen(Screen parent, ChestMenu menu) {
        super(Component.literal("Kit Loadout"));
        this.parent = parent;
        this.menu = menu;
    }

    /**
     * A 16-pixel margin, capped at 1600 wide, and never below 1. On an 854x480 screen the panel is
     * 838x464 at (8, 8).
     */
    private int panelW(){ return Math.max(1, Math.min(1600, width - 16)); }
    private int panelH(){ return Math.max(1, Math.min(860, height - 16)); }
    private int left(){ return (width - panelW()) / 2; }
    private int top(){ return (height - panelH()) / 2; }
    /**
     * 29% of the panel, kept within 96..420. For an 838-wide panel, 838*29/100 gives 243.
     */
    private int detailW(){ return Math.max(96, Math.min(420, panelW() * 29 / 100)); }
    /**
     * What remains after the detail column and 64 pixels of padding. Continuing the example,
     * 838-243-64 gives 531, so each cell is 531/9 = 59 wide.
     */
    private int gridW(){ return Math.max(9, panelW() - detailW() - 64); }
    private int cellW(){ return Math.max(1, gridW() / COLS); }
    /**
     * 142 pixels go to the header and footer, and the rest is split into five rows kept within
     * 24..108. For a panel 464 high, (464-142)/5 gives 64.
     */
    private int cellH(){ return Math.max(24, Math.min(108, (panelH() - 142) / ROWS)); }

    @Override
    protected void init() {
        UiRenderUtil.clearLingeringPostEffect();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        UiRenderUtil.clearLingeringPostEffect();

        // 画面全体を暗色で塗りつぶす。
        graphics.fill(0, 0, width, height, 0xff080b10);

        int left = left();
        int top = top();
        int pw = panelW();
        int ph = panelH();
        int detailW = detailW();
        int detailX = left + pw - detailW - 24;
        int gridX = left + 24;
        int gridY = top + 92;
        int cellW = cellW();
        int cellH = cellH();

        graphics.fill(left, top, left + pw, top + ph, 0xff10161d);
        graphics.fill(left + 1, top + 1, left + pw - 1, top + 3, 0xff3a5268);
        graphics.fill(left + 1, top + ph - 3, left + pw - 1, top + ph - 1, 0xff080b10);

        graphics.drawString(font, Component.literal("KIT LOADOUT"), left + 24, top + 18, 0xffffffff);
        graphics.drawString(font, Component.literal("v1.3.0"), left + pw - 58, top + 18, 0xff718090);
        graphics.drawString(font, Component.literal("使用するKitを選択"), left + 24, top + 38, 0xffb4bfcc);
        graphics.drawString(font, Component.literal("クリックで選択 / ホバーで詳細"), left + 24, top + 58, 0xff7f8b99);

        // Recomputed every frame from the mouse, so the detail panel shows whichever card is under
        // the cursor now.
        hoveredSlot = -1;
        for (int slot = 0; slot < 45; slot++) {
            int col = slot % COLS;
            int row = slot / COLS;
            int x = gridX + col * cellW;
            int y = gridY + row * cellH;
            // Each card is 8 pixels smaller than its cell, which leaves the gaps. mouseClicked
            // uses the same inset.
            int w = cellW - 8;
            int h = cellH - 8;
            boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
            if (hovered) {
                hoveredSlot = slot;
            }
            ItemStack stack = menu.getSlot(slot).getItem();
            boolean empty = stack.isEmpty();
            int bg = hovered ? 0xff2a3948 : 0xff1a222c;
            graphics.fill(x, y, x + w, y + h, bg);
            graphics.fill(x, y, x + w, y + 2, hovered ? 0xff7895ae : 0xff303a45);
            if (!empty) renderKitIcon(graphics, stack, x, y, w, h);
        }

        drawDetail(graphics, detailX, top + 92, detailW, ph - 154, hoveredSlot);
        drawFooter(graphics, left, top, pw, ph, mouseX, mouseY);
    }

    private void renderKitIcon(GuiGraphics graphics, ItemStack stack, int x, int y, int cardW, int cardH) {
        // Scales the 16-pixel item to fill the card less a 12-pixel margin, within 1x..3.5x. For a
        // 51x56 card, min(39/16, 44/16) gives 2.4375, which renders 39 pixels wide, centered.
        float iconScale = Math.max(1.0F, Math.min(3.5F, Math.min((cardW - 12) / 16.0F, (cardH - 12) / 16.0F)));
        int rendered = Math.round(16.0F * iconScale);
        int iconX = x + (cardW - rendered) / 2;
        int iconY = y + (cardH - rendered) / 2;

        // The push/pop keeps the translate and scale from affecting anything drawn after the icon.
        graphics.pose().pushPose();
        graphics.pose().translate(iconX, iconY, 0.0F);
        graphics.pose().scale(iconScale, iconScale, 1.0F);
        graphics.renderFakeItem(stack, 0, 0);
        graphics.pose().popPose();
    }

    private void drawDetail(GuiGraphics graphics, int x, int y, int w, int h, int slot) {
        graphics.fill(x, y, x + w, y + h, 0xff171f28);
        graphics.fill(x, y, x + w, y + 2, 0xff40566b);
        graphics.drawString(font, Component.literal("KIT DETAILS"), x + 18, y + 16, 0xffffffff);

        if (slot < 0 || slot >= 45) {
            graphics.drawString(font, Component.literal("Kitを選択すると詳細が表示されます"), x + 18, y + 44, 0xff9faab6);
            return;
        }
        ItemStack stack = menu.getSlot(slot).getItem();
        if (stack.isEmpty()) {
            graphics.drawString(font, Component.literal("このスロットは空です"), x + 18, y + 44, 0xff9faab6);
            return;
        }

        renderKitIcon(graphics, stack, x + 18, y + 48, Math.min(w - 36, 96), 76);
        // The page value is recovered from the info book's name, so the kit number continues
        // across pages of 45: page*45 + slot + 1.
        int page = EldeTixClientEvents.parsePage(menu.getSlot(49).getItem().getHoverName().getString());
        graphics.drawString(font, Component.literal("Kit " + (page * 45 + slot + 1)), x + 18, y + 134, 0xff8e9ba8);
        graphics.drawString(font, Component.literal("クリックしてこのKitを選択"), x + 18, y + 184, 0xffcad3dc);
    }

    private void drawFooter(GuiGraphics graphics, int left, int top, int pw, int ph, int mouseX, int mouseY) {
        int y = top + ph - 42;
        // Each arrow is enabled only when the server has put an item in slot 45 or 53. The click
        // test below uses the same check.
        drawButton(graphics, left + 24, y, 108, 28, "‹", !menu.getSlot(45).getItem().isEmpty(), mouseX, mouseY);
        drawButton(graphics, left + pw - 140, y, 116, 28, "›", !menu.getSlot(53).getItem().isEmpty(), mouseX, mouseY);
        graphics.drawCenteredString(font, Component.literal("Kitを選択してロードアウトへ戻る"), left + pw / 2, y + 9, 0xff9ea8b4);
    }

    private void drawButton(GuiGraphics graphics, int x, int y, int w, int h, String text, boolean enabled, int mouseX, int mouseY) {
        // A disabled button never shows a hover highlight.
        boolean hovered = enabled && mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        int fill = !enabled ? 0xff171c22 : hovered ? 0xff33485b : 0xff232d37;
        graphics.fill(x, y, x + w, y + h, fill);
        graphics.fill(x, y, x + w, y + 2, hovered ? 0xff83a8c8 : 0xff465562);
        graphics.drawCenteredString(font, Component.literal(text), x + w / 2, y + 9, enabled ? 0xffffffff : 0xff646d78);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons go to the default handling.
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);
        int left = left();
        int top = top();
        int pw = panelW();
        int ph = panelH();
        int gridX = left + 24;
        int gridY = top + 92;
        int cellW = cellW();
        int cellH = cellH();
        for (int slot = 0; slot < 45; slot++) {
            int col = slot % COLS;
            int row = slot / COLS;
            int x = gridX + col * cellW;
            int y = gridY + row * cellH;
            // Clicks on empty cards are sent too; the server ignores indices past the last kit.
            if (mouseX >= x && mouseX < x + cellW - 8 && mouseY >= y && mouseY < y + cellH - 8) {
                clickServerSlot(slot);
                return true;
            }
        }
        int y = top + ph - 42;
        // Matches the 108-wide button drawn at left+24, and the 116-wide one at left+pw-140 below.
        if (mouseX >= left + 24 && mouseX < left + 132 && mouseY >= y && mouseY < y + 28 && !menu.getSlot(45).getItem().isEmpty()) {
            clickServerSlot(45); return true;
        }
        if (mouseX >= left + pw - 140 && mouseX < left + pw - 24 && mouseY >= y && mouseY < y + 28 && !menu.getSlot(53).getItem().isEmpty()) {
            clickServerSlot(53); return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void clickServerSlot(int slot) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.gameMode == null) return;
        // Sends button 0 with PICKUP, the same shape of click that KitMenu.clicked handles on the
        // server.
        mc.gameMode.handleInventoryMouseClick(menu.containerId, slot, 0, ClickType.PICKUP, mc.player);
    }

    private static String clipped(String text, int max) {
        return text.length() <= max ? text : text.substring(0, Math.max(1, max - 1)) + "…";
    }

    @Override
    public void onClose() {
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.closeContainer();
        }
        minecraft.setScreen(parent);
    }
}
