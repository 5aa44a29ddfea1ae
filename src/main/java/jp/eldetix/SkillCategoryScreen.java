/*
 * Draws a custom full-window skill picker for one category on the client. It sits on top of the
 * server's chest menu, reads its state back from that menu and sends every action back as a slot
 * click. The server menu stays the source of truth. Each frame the screen reads the page and
 * passive target from item names, marks a cell as selected from the matching slot's name, and lays
 * out a grid, tabs, footer buttons and a scrollable detail pane from the window size. mouseClicked
 * uses the same geometry to map a hit to a server slot number. It sends that click, and the next
 * frames pick up the rebuilt menu.
 */
package jp.eldetix;

import java.util.List;

import jp.eldetix.client.GuiDraw;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.skill.Skill;

public final class SkillCategoryScreen extends Screen {
    private static final int PAGE_SIZE = 45;
    private static final int COLS = 9;

    private final ChestMenu menu;
    private final Screen parent;
    private final SkillConfig.Category category;
    /**
     * These two values are not final, because syncFromMenu overwrites them from the server menu on
     * every render and click.
     */
    private int page;
    private int passiveTarget;
    private final List<Skill> skills;
    /**
     * hoveredSkill is reset every frame. detailSkill keeps the last hovered skill, so the details
     * stay visible after the mouse leaves the grid.
     */
    private Skill hoveredSkill;
    private Skill detailSkill;
    /**
     * descScroll is the pixel offset into the description. descMaxScroll is recomputed by
     * drawDetail and is 0 when the text fits.
     */
    private int descScroll;
    private int descMaxScroll;
    /**
     * Recorded by drawDetail during render so mouseScrolled can test whether the wheel is over the
     * pane.
     */
    private int detailPaneX;
    private int detailPaneY;
    private int detailPaneW;
    private int detailPaneH;

    public SkillCategoryScreen(Screen parent, ChestMenu menu, SkillConfig.Category category, int page, int passiveTarget) {
        super(Component.literal(category.display()));
        this.parent = parent;
        this.menu = menu;
        this.category = category;
        this.page = page;
        this.passiveTarget = passiveTarget;
        // Grid cell i on a page is treated as server slot i. The slot mapping therefore assumes
        // this list has the same order as the server menu's list.
        this.skills = GuiDraw.skillsOf(category);
    }

    // Reads the current page and passive target back from the item names of the server menu.
    private void syncFromMenu() {
        ItemStack header = menu.getSlot(50).getItem();
        // The page comes from the slot-50 header; an empty header leaves the page unchanged.
        if (!header.isEmpty()) page = EldeTixClientEvents.parsePage(header.getHoverName().getString());
        if (category != SkillConfig.Category.PASSIVE) return;
        for (int i = 1; i <= 3; i++) {
            ItemStack tab = menu.getSlot(45 + i).getItem();
            // The first tab whose name carries the marker becomes the target; if none does, the
            // previous value is kept.
            if (!tab.isEmpty() && tab.getHoverName().getString().contains("←選択先")) {
                passiveTarget = i;
                break;
            }
        }
    }

    private int panelW() { return Math.max(1, Math.min(1600, width - 16)); }
    private int panelH() { return Math.max(1, Math.min(860, height - 16)); }
    private int left() { return (width - panelW()) / 2; }
    private int top() { return (height - panelH()) / 2; }
    private int detailW() { return Math.max(112, Math.min(420, panelW() * 30 / 100)); }
    /**
     * For a 1000×600 window: panelW 984, detailW 295 (30%), and (984−295−56)/9 gives cellW 70.
     */
    private int cellW() { return Math.max(20, Math.min(112, Math.max(180, panelW() - detailW() - 56) / COLS)); }
    private int gridW() { return cellW() * COLS; }
    private int detailX() { return left() + 24 + gridW() + 16; }
    private int actualDetailW() { return Math.max(1, left() + panelW() - 12 - detailX()); }
    /**
     * Five grid rows share the panel height minus 154 px of header and footer. With panelH 584
     * that gives (584−154)/5 = 86.
     */
    private int cellH() { return Math.max(24, Math.min(108, (panelH() - 154) / 5)); }

    @Override
    protected void init() {
        // Cleared again in render, so a post effect left by an earlier screen does not stay drawn
        // on this one.
        UiRenderUtil.clearLingeringPostEffect();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        UiRenderUtil.clearLingeringPostEffect();
        // Reading every frame lets a server rebuild, such as after a passive choice, show up
        // without reopening the screen.
        syncFromMenu();
        graphics.fill(0, 0, this.width, this.height, 0xFF080B10);

        int left = left();
        int top = top();
        int pw = panelW();
        int ph = panelH();
        int detailX = detailX();
        int detailW = actualDetailW();
        int gridX = left + 24;
        int gridY = top + 92;
        int cellW = cellW();
        int cellH = cellH();

        graphics.fill(left, top, left + pw, top + ph, 0xFF10161D);
        graphics.fill(left + 1, top + 1, left + pw - 1, top + 3, 0xFF3A5268);
        graphics.fill(left + 1, top + ph - 3, left + pw - 1, top + ph - 1, 0xFF080B10);
        graphics.drawString(this.font, Component.literal(category.display().toUpperCase()), left + 24, top + 18, 0xFFFFFFFF);
        graphics.drawString(this.font, Component.literal("v1.3.0"), left + pw - 58, top + 18, 0xFF718090);
        graphics.drawString(this.font, Component.literal(category == SkillConfig.Category.PASSIVE
                ? "パッシブスロットを選択してからスキルを選ぶ" : "スキルをクリックして選択"), left + 24, top + 38, 0xFFB4BFCC);

        if (category == SkillConfig.Category.PASSIVE) drawPassiveTabs(graphics, left, top, mouseX, mouseY);

        hoveredSkill = null;
        int start = page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, skills.size());
        for (int i = start; i < end; i++) {
            int slot = i - start;
            int col = slot % COLS;
            int row = slot / COLS;
            int x = gridX + col * cellW;
            int y = gridY + row * cellH;
            int w = cellW - 8;
            int h = cellH - 8;
            // The last 8 px of each cell are a gap, so the hover box is (cellW−8)×(cellH−8);
            // mouseClicked uses the same box.
            boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
            if (hovered) {
                hoveredSkill = skills.get(i);
            }

            // Selection comes from the server slot's name rather than the local list, so the
            // highlight matches what the server saved.
            boolean selected = isSelectedOnServerMenu(slot);
            int bg = selected ? 0xFF304B63 : hovered ? 0xFF293746 : 0xFF1A222C;
            graphics.fill(x, y, x + w, y + h, bg);
            graphics.fill(x, y, x + w, y + 2, selected ? 0xFF8CB9DC : hovered ? 0xFF617B93 : 0xFF303A45);

            Skill skill = skills.get(i);
            // The icon fills the cell minus a 5 px margin on each side, clamped to 16–60 px and
            // centred.
            int iconSize = Math.max(16, Math.min(60, Math.min(w - 10, h - 10)));
            renderSkillIcon(graphics, skill, x + (w - iconSize) / 2, y + (h - iconSize) / 2, iconSize);
        }

        // Switching to a different skill resets the description scroll to the top.
        if (hoveredSkill != null && hoveredSkill != detailSkill) {
            detailSkill = hoveredSkill;
            descScroll = 0;
        }
        drawDetail(graphics, detailX, top + 82, detailW, ph - 154, detailSkill);
        drawFooter(graphics, left, top, pw, ph, mouseX, mouseY);
    }

    private boolean isSelectedOnServerMenu(int slot) {
        // Rejects negative or out-of-range slots, such as the −1-based result mouseClicked gets
        // when no skill has been shown in detail.
        if (slot < 0 || slot >= PAGE_SIZE) return false;
        ItemStack stack = menu.getSlot(slot).getItem();
        return !stack.isEmpty() && stack.getHoverName().getString().contains("[選択中]");
    }

    private void drawPassiveTabs(GuiGraphics graphics, int left, int top, int mouseX, int mouseY) {
        for (int i = 1; i <= 3; i++) {
            // Tabs are 120 px wide at a 132 px pitch. mouseClicked repeats these numbers, so both
            // must change together.
            int x = left + 24 + (i - 1) * 132;
            boolean active = passiveTarget == i;
            boolean hovered = mouseX >= x && mouseX < x + 120 && mouseY >= top + 48 && mouseY < top + 74;
            graphics.fill(x, top + 48, x + 120, top + 74, active ? 0xFF304B63 : hovered ? 0xFF2B3642 : 0xFF1C242D);
            graphics.fill(x, top + 48, x + 120, top + 50, active ? 0xFF83AACA : 0xFF36424F);
            graphics.drawCenteredString(this.font, Component.literal("Passive " + i), x + 60, top + 57, 0xFFFFFFFF);
        }
    }

    private void drawDetail(GuiGraphics graphics, int x, int y, int w, int h, Skill skill) {
        detailPaneX = x;
        detailPaneY = y;
        detailPaneW = w;
        detailPaneH = h;
        graphics.fill(x, y, x + w, y + h, 0xFF171F28);
        graphics.fill(x, y, x + w, y + 2, 0xFF40566B);
        graphics.drawString(this.font, Component.literal("SKILL DETAILS"), x + 18, y + 16, 0xFFFFFFFF);
        // Reset before any early return, so with no skill the wheel falls through to the default
        // handling.
        descMaxScroll = 0;
        if (skill == null) {
            graphics.drawString(this.font, this.font.plainSubstrByWidth("スキルにカーソルを合わせると詳細が表示されます", Math.max(1, w - 36)), x + 18, y + 42, 0xFF9FAAB6);
            return;
        }

        int textW = Math.max(1, w - 36);
        graphics.drawString(this.font, this.font.plainSubstrByWidth(skill.getDisplayName().getString(), textW), x + 18, y + 36, 0xFFFFFFFF);
        graphics.drawString(this.font, this.font.plainSubstrByWidth(skill.getRegistryName().toString(), textW), x + 18, y + 50, 0xFF8895A4);

        int iconY = y + 66;
        // The large icon takes a third of the space below the header lines, clamped to 24–80 px.
        int iconSize = Math.max(24, Math.min(80, (h - 66 - 8) / 3));
        renderSkillIcon(graphics, skill, x + 18, iconY, iconSize);

        Component desc = Component.translatable(skill.getTranslationKey() + ".tooltip");
        List<FormattedCharSequence> lines = this.font.split(desc, textW - 6);

        int areaTop = iconY + iconSize + 8;
        int areaBottom = y + h - 6;
        int areaH = Math.max(this.font.lineHeight, areaBottom - areaTop);
        int contentH = lines.size() * this.font.lineHeight;
        // For example, 25 lines of 9 px (225 px) in a 100 px area give a maximum scroll of 125.
        // The clamp on the next line keeps the old offset valid when a shorter text appears.
        descMaxScroll = Math.max(0, contentH - areaH);
        descScroll = Math.max(0, Math.min(descScroll, descMaxScroll));

        // Clipping to the text area hides lines scrolled above or below it.
        graphics.enableScissor(x + 18, areaTop, x + 18 + textW, areaTop + areaH);
        int dy = areaTop - descScroll;
        for (FormattedCharSequence line : lines) {
            graphics.drawString(this.font, line, x + 18, dy, 0xFFD9E0E7);
            dy += this.font.lineHeight;
        }
        graphics.disableScissor();

        if (descMaxScroll > 0) {
            int barX = x + w - 10;
            graphics.fill(barX, areaTop, barX + 3, areaTop + areaH, 0xFF232D37);
            // The thumb is scaled to the visible share. With areaH 100 and contentH 250 it is 40
            // px, and at half scroll it sits 30 px down the 60 px track.
            int thumbH = Math.max(8, areaH * areaH / contentH);
            int thumbY = areaTop + (areaH - thumbH) * descScroll / descMaxScroll;
            graphics.fill(barX, thumbY, barX + 3, thumbY + thumbH, 0xFF83AACA);
        }
    }

    private void drawFooter(GuiGraphics graphics, int left, int top, int pw, int ph, int mouseX, int mouseY) {
        int y = top + ph - 42;
        drawButton(graphics, left + 24, y, 108, 28, "‹", page > 0, mouseX, mouseY);
        drawButton(graphics, left + 150, y, 150, 28, "スキル構成へ", true, mouseX, mouseY);
        drawButton(graphics, left + pw - 256, y, 104, 28, "解除", true, mouseX, mouseY);
        // Mirrors the server's rule for showing slot 53, so the button is enabled only when the
        // server will accept the click.
        boolean next = (page + 1) * PAGE_SIZE < skills.size();
        drawButton(graphics, left + pw - 140, y, 116, 28, "›", next, mouseX, mouseY);
        // Rounds up and never shows fewer than one page; for example, 46 skills give 2 pages and 0
        // skills give 1.
        graphics.drawCenteredString(this.font, Component.literal("Page " + (page + 1) + " / " + Math.max(1, (skills.size() + PAGE_SIZE - 1) / PAGE_SIZE)), left + pw / 2, y + 9, 0xFF9EA8B4);
    }

    private void drawButton(GuiGraphics graphics, int x, int y, int w, int h, String text, boolean enabled, int mouseX, int mouseY) {
        // Disabled buttons never show the hover colours.
        boolean hovered = enabled && mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        graphics.fill(x, y, x + w, y + h, !enabled ? 0xFF171C22 : hovered ? 0xFF33485B : 0xFF232D37);
        graphics.fill(x, y, x + w, y + 2, hovered ? 0xFF83A8C8 : 0xFF465562);
        graphics.drawCenteredString(this.font, Component.literal(text), x + w / 2, y + 9, enabled ? 0xFFFFFFFF : 0xFF646D78);
    }

    private void renderSkillIcon(GuiGraphics graphics, Skill skill, int x, int y, int size) {
        ResourceLocation texture = skill.getSkillTexture();
        if (texture == null) {
            graphics.fill(x, y, x + size, y + size, 0xFF2A3038);
            return;
        }
        // The blit samples the whole source square and scales it to size. The square is 32 px for
        // the epicfight namespace and 128 px otherwise.
        int source = "epicfight".equals(texture.getNamespace()) ? 32 : 128;
        try {
            graphics.blit(texture, x, y, size, size, 0.0f, 0.0f, source, source, source, source);
        } catch (Exception ignored) {
            graphics.fill(x, y, x + size, y + size, 0xFF2A3038);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks are mapped to server slots; other buttons go to the default handling.
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);
        // Synced first so the page used for hit-testing matches what the server menu holds right
        // now.
        syncFromMenu();
        int left = left();
        int top = top();
        int pw = panelW();
        int ph = panelH();
        int gridX = left + 24;
        int gridY = top + 92;
        int cellW = cellW();
        int cellH = cellH();

        int start = page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, skills.size());
        for (int i = start; i < end; i++) {
            int slot = i - start;
            int col = slot % COLS;
            int row = slot / COLS;
            int x = gridX + col * cellW;
            int y = gridY + row * cellH;
            if (mouseX >= x && mouseX < x + cellW - 8 && mouseY >= y && mouseY < y + cellH - 8) {
                clickServerSlot(slot);
                return true;
            }
        }

        if (category == SkillConfig.Category.PASSIVE) {
            for (int i = 1; i <= 3; i++) {
                int x = left + 24 + (i - 1) * 132;
                if (mouseX >= x && mouseX < x + 120 && mouseY >= top + 48 && mouseY < top + 74) {
                    // Tabs 1–3 map to server slots 46–48, which reopen the menu with that passive
                    // target.
                    clickServerSlot(45 + i);
                    return true;
                }
            }
        }

        int y = top + ph - 42;
        if (mouseX >= left + 24 && mouseX < left + 132 && mouseY >= y && mouseY < y + 28 && page > 0) { clickServerSlot(45); return true; }
        if (mouseX >= left + 150 && mouseX < left + 300 && mouseY >= y && mouseY < y + 28) { clickServerSlot(49); return true; }
        // Turns the detail skill's list index into a slot on the current page. The check that
        // follows only lets the button act when that slot is marked selected, so clicking it
        // toggles the selection off.
        int detailSlot = skills.indexOf(detailSkill) - page * PAGE_SIZE;
        if (mouseX >= left + pw - 256 && mouseX < left + pw - 152 && mouseY >= y && mouseY < y + 28 && isSelectedOnServerMenu(detailSlot)) { clickServerSlot(detailSlot); return true; }
        if (mouseX >= left + pw - 140 && mouseX < left + pw - 24 && mouseY >= y && mouseY < y + 28 && (page + 1) * PAGE_SIZE < skills.size()) { clickServerSlot(53); return true; }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Uses the rectangle recorded by the last drawDetail call.
        boolean overPane = mouseX >= detailPaneX && mouseX < detailPaneX + detailPaneW
                && mouseY >= detailPaneY && mouseY < detailPaneY + detailPaneH;
        if (overPane && descMaxScroll > 0) {
            int step = this.font.lineHeight * 2;
            // Each wheel notch moves two lines. Scrolling up (positive scrollY) lowers the offset,
            // and the result is clamped to 0–descMaxScroll.
            descScroll = Math.max(0, Math.min(descMaxScroll, descScroll - (int) Math.signum(scrollY) * step));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void clickServerSlot(int slot) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.gameMode == null) return;
        // Sends a left PICKUP click on the server menu's slot. The server's clicked() decides the
        // outcome, and this screen only sees the result through later syncs.
        mc.gameMode.handleInventoryMouseClick(menu.containerId, slot, 0, ClickType.PICKUP, mc.player);
    }

    private static String clipped(String text, int max) {
        // Text longer than max keeps max−1 characters plus an ellipsis; for example, "abcdef" with
        // max 4 becomes "abc…".
        return text.length() <= max ? text : text.substring(0, Math.max(1, max - 1)) + "…";
    }

    @Override
    public void onClose() {
        // Closing the container tells the server to close its menu before the parent screen is
        // restored.
        if (this.minecraft != null && this.minecraft.player != null) this.minecraft.player.closeContainer();
        this.minecraft.setScreen(parent);
    }
}
