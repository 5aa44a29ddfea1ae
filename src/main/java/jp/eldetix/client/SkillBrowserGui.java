/*
 * Shows one skill category as a paged 9×5 icon grid with a detail pane on the right, and writes
 * choices to a SkillTarget. Each render pass recomputes the panel geometry from the screen size,
 * draws the grid, and remembers the hovered skill and the detail pane's rectangle. mouseClicked
 * and mouseScrolled hit-test against the same geometry. The selection list read from the target
 * holds seven entries, and selectionIndex and selectedSlot map the category (and, for passive, the
 * chosen slot 1..3) onto it. Choosing, clearing, the back button and closing all go through the
 * target.
 */
package jp.eldetix.client;

import java.util.List;

import jp.eldetix.SkillConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import yesman.epicfight.skill.Skill;

/** Category skill grid (9x5) with a detail panel. Passive uses a 3-slot target switcher. */
public final class SkillBrowserGui extends Screen {
    /**
     * One page is exactly the 9 columns × 5 rows of the grid; the skill list is sliced into pages
     * of this size.
     */
    private static final int PAGE_SIZE = 45;
    private static final int COLS = 9;
    /**
     * Indexed by slot number minus one, so only slots 1..3 have a marker.
     */
    private static final String[] CIRCLED = new String[]{"①", "②", "③"};

    private final SkillConfig.Category category;
    private final SkillTarget target;
    private final List<Skill> skills;
    private int page;
    /**
     * Passive slot (1..3) that grid clicks and the clear button act on; the slot switcher changes
     * it.
     */
    private int passiveTarget;
    /**
     * Last hovered skill; it stays in the detail pane after the cursor leaves the grid, and is
     * null until the first hover.
     */
    private Skill detailSkill;

    /** Opens the browser writing to the server loadout. */
    public SkillBrowserGui(SkillConfig.Category category, int initialPassiveTarget) {
        this(category, initialPassiveTarget, SkillTarget.server());
    }

    /** Opens the browser writing to the given target. */
    public SkillBrowserGui(SkillConfig.Category category, int initialPassiveTarget, SkillTarget target) {
        super(Component.literal(category.display()));
        this.target = target;
        this.category = category;
        // Clamps out-of-range input, e.g. 0 becomes 1 and 5 becomes 3.
        this.passiveTarget = Math.max(1, Math.min(3, initialPassiveTarget));
        // The list is fetched once; page and grid indices all refer to this list.
        this.skills = GuiDraw.skillsOf(category);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    // === Responsive panel geometry ===
    // Panel size is clamped to the current screen size.
    private int panelW() { return Math.max(1, Math.min(1600, this.width - 16)); }
    private int panelH() { return Math.max(1, Math.min(860, this.height - 16)); }
    private int left() { return (this.width - panelW()) / 2; }
    private int top() { return (this.height - panelH()) / 2; }

    private int detailW(int panelW) {
        // Thirty percent of the panel, kept within 112..420, e.g. a 1000-wide panel gives 300.
        return Math.max(112, Math.min(420, panelW * 30 / 100));
    }

    private int cellWidth(int panelW, int detailW) {
        // Width left after the detail pane and margins, split into nine columns; e.g. panel 1000
        // gives (1000-300-56)/9 = 71, while a 300 panel floors the leftover at 180 and gives 20.
        return Math.max(20, Math.min(112, Math.max(180, panelW - detailW - 56) / COLS));
    }

    private int cellHeight(int panelH) {
        // 154 pixels are kept for the header, switcher and bottom bar, and the rest is split into
        // five rows; e.g. height 600 gives 446/5 = 89.
        return Math.max(24, Math.min(108, (panelH - 154) / 5));
    }

    private int detailPaneX(int left, int panelW, int detailW) {
        // The detail pane starts after the 24-pixel margin, the nine cells and a 16-pixel gap.
        return left + 24 + cellWidth(panelW, detailW) * COLS + 16;
    }

    private int pageCount() {
        // Ceiling division with a floor of one page, e.g. 46 skills give 2 pages and an empty list
        // still gives 1.
        return Math.max(1, (skills.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    /** Index into the selection list for this category; passive uses the current target slot. */
    private int selectionIndex() {
        // Selection list layout: 0 dodge, 1 guard, 2..4 passive slots 1..3, 5 identity, 6
        // mobility.
        return switch (category) {
            case DODGE -> 0;
            case GUARD -> 1;
            case PASSIVE -> 1 + passiveTarget;
            case IDENTITY -> 5;
            case MOBILITY -> 6;
        };
    }

    private String idOf(Skill skill) {
        return skill.getRegistryName().toString();
    }

    /** Which slot this skill currently occupies (1/2/3 for passive, 1 otherwise), 0 = none. */
    private int selectedSlot(Skill skill) {
        List<String> sel = target.selection();
        String id = idOf(skill);
        if (category == SkillConfig.Category.PASSIVE) {
            for (int i = 0; i < 3; i++) {
                // Passive slots sit at indices 2..4; the first slot holding this id wins.
                if (id.equals(sel.get(2 + i))) {
                    return i + 1;
                }
            }
            return 0;
        }
        // Non-passive categories have one slot, so the answer is only ever 1 or 0.
        return id.equals(sel.get(selectionIndex())) ? 1 : 0;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTicks) {
        int left = left();
        int top = top();
        int pw = panelW();
        int ph = panelH();
        int detailW = detailW(pw);
        int cw = cellWidth(pw, detailW);
        int ch = cellHeight(ph);
        int detailX = detailPaneX(left, pw, detailW);
        // Uses the space from the pane's start to 12 pixels inside the panel's right edge rather
        // than detailW, so clamping of the cell width shifts the pane's real width.
        int actualDetailW = Math.max(1, left + pw - 12 - detailX);
        GuiDraw.panel(g, this.width, this.height, left, top, pw, ph);
        g.drawString(this.font, category.display().toUpperCase(), left + 24, top + 18, 0xFFFFFFFF);
        g.drawString(this.font, GuiDraw.VERSION, left + pw - 58, top + 18, 0xFF718090);
        String subtitle = category == SkillConfig.Category.PASSIVE
                ? "パッシブスロットを選択してからスキルを選ぶ"
                : "スキルをクリックして選択";
        g.drawString(this.font, this.font.plainSubstrByWidth(subtitle, Math.max(1, pw - 100)), left + 24, top + 38, 0xFFB4BFCC);

        // Passive slot switcher.
        if (category == SkillConfig.Category.PASSIVE) {
            for (int i = 1; i <= 3; i++) {
                // Buttons are 120 wide on a 132 stride; mouseClicked tests the same rectangles.
                int bx = left + 24 + (i - 1) * 132;
                boolean active = passiveTarget == i;
                boolean hover = GuiDraw.in(mx, my, bx, top + 48, 120, 26);
                g.fill(bx, top + 48, bx + 120, top + 74, active ? 0xFF304B63 : (hover ? 0xFF2B3642 : 0xFF1C242D));
                g.fill(bx, top + 48, bx + 120, top + 50, active ? 0xFF83AACA : 0xFF36424F);
                g.drawCenteredString(this.font, "Passive " + i, bx + 60, top + 57, 0xFFFFFFFF);
            }
        }

        // Icon grid.
        int gx = left + 24;
        int gy = top + 92;
        Skill hovered = null;
        // Only the current page's slice of the list is drawn.
        int start = page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, skills.size());
        for (int i = start; i < end; i++) {
            int idx = i - start;
            int x = gx + (idx % COLS) * cw;
            int y = gy + (idx / COLS) * ch;
            // Each cell is inset by 8 pixels to leave a gutter; the click test uses the same
            // inset.
            int w = cw - 8;
            int h = ch - 8;
            Skill skill = skills.get(i);
            boolean hover = GuiDraw.in(mx, my, x, y, w, h);
            if (hover) {
                hovered = skill;
            }
            int sel = selectedSlot(skill);
            g.fill(x, y, x + w, y + h, sel > 0 ? 0xFF304B63 : (hover ? 0xFF293746 : 0xFF1A222C));
            g.fill(x, y, x + w, y + 2, sel > 0 ? 0xFF8CB9DC : (hover ? 0xFF617B93 : 0xFF303A45));
            // Icon fits inside the cell less 10 pixels, within 16..60, e.g. a 63×81 cell gives 53.
            int iconSize = Math.max(16, Math.min(60, Math.min(w - 10, h - 10)));
            GuiDraw.icon(g, skill, x + (w - iconSize) / 2, y + (h - iconSize) / 2, iconSize);
            // The slot marker is drawn only for passive skills and only when the cell is at least
            // 20 wide.
            if (sel > 0 && category == SkillConfig.Category.PASSIVE && w >= 20) {
                g.drawString(this.font, CIRCLED[sel - 1], x + 3, y + 4, 0xFFFFE08A, true);
            }
        }

        // The scroll resets only when a different skill is hovered, so hovering the same skill
        // keeps the description's scroll position.
        if (hovered != null && hovered != detailSkill) {
            detailSkill = hovered;
            descScroll = 0;
        }
        // The pane height matches the 154 pixels reserved in cellHeight, so it lines up with the
        // five grid rows.
        drawDetail(g, detailX, top + 82, actualDetailW, ph - 154, detailSkill);

        // Bottom controls.
        int barY = top + ph - 42;
        // The previous and next buttons are drawn disabled at the ends; mouseClicked checks the
        // same page conditions.
        GuiDraw.button(g, this.font, left + 24, barY, 108, 28, "‹", page > 0, mx, my);
        GuiDraw.button(g, this.font, left + 150, barY, 150, 28, this.target.backLabel(), true, mx, my);
        GuiDraw.button(g, this.font, left + pw - 256, barY, 104, 28, "解除", true, mx, my);
        GuiDraw.button(g, this.font, left + pw - 140, barY, 116, 28, "›", page + 1 < pageCount(), mx, my);
        String pageInfo = "Page " + (page + 1) + " / " + pageCount();
        g.drawString(this.font, pageInfo, left + pw / 2 + 40 - this.font.width(pageInfo) / 2, barY + 10, 0xFF9EA8B4);
    }

    /**
     * drawDetail writes these each frame and mouseScrolled reads them, so scrolling hit-tests
     * against the last drawn pane.
     */
    private int descScroll;
    private int descMaxScroll;
    private int paneX;
    private int paneY;
    private int paneW;
    private int paneH;

    private void drawDetail(GuiGraphics g, int x, int y, int w, int h, Skill skill) {
        paneX = x;
        paneY = y;
        paneW = w;
        paneH = h;
        g.fill(x, y, x + w, y + h, 0xFF171F28);
        g.fill(x, y, x + w, y + 2, 0xFF40566B);
        g.drawString(this.font, "SKILL DETAILS", x + 18, y + 16, 0xFFFFFFFF);
        // Reset every frame so that an empty pane allows no scrolling.
        descMaxScroll = 0;
        int contentW = Math.max(1, w - 18 * 2);
        if (skill == null) {
            g.drawString(this.font, this.font.plainSubstrByWidth("スキルにカーソルを合わせると詳細が表示されます", contentW), x + 18, y + 42, 0xFF9FAAB6);
            return;
        }
        g.drawString(this.font, this.font.plainSubstrByWidth(GuiDraw.skillName(idOf(skill)), contentW), x + 18, y + 36, 0xFFFFFFFF);
        g.drawString(this.font, this.font.plainSubstrByWidth(idOf(skill), contentW), x + 18, y + 50, 0xFF8895A4);
        int iconY = y + 66;
        // The icon takes about a third of the pane height below the header, within 24..80.
        int iconSize = Math.max(24, Math.min(80, (h - 66 - 8) / 3));
        GuiDraw.icon(g, skill, x + 18, iconY, iconSize);
        int sel = selectedSlot(skill);
        if (sel > 0) {
            String selected = category == SkillConfig.Category.PASSIVE ? "選択中 " + CIRCLED[sel - 1] : "選択中";
            g.drawString(this.font, this.font.plainSubstrByWidth(selected, Math.max(1, contentW - iconSize - 8)), x + 18 + iconSize + 8, iconY + 4, 0xFFFFE08A);
        }
        // The description comes from the skill's translation key with ".tooltip" appended, wrapped
        // to the text width.
        Component tip = Component.translatable(skill.getTranslationKey() + ".tooltip");
        List<FormattedCharSequence> lines = this.font.split(tip, contentW - 6);
        int textTop = iconY + iconSize + 8;
        int textHeight = Math.max(this.font.lineHeight, y + h - 6 - textTop);
        int contentHeight = lines.size() * this.font.lineHeight;
        // Scroll range is the text overflow, e.g. 25 lines of 9 pixels in a 100-pixel area give
        // 125; descScroll is then clamped into it.
        this.descMaxScroll = Math.max(0, contentHeight - textHeight);
        this.descScroll = Math.max(0, Math.min(this.descScroll, this.descMaxScroll));
        // Clipping hides lines scrolled above or below the text area.
        g.enableScissor(x + 18, textTop, x + 18 + contentW, textTop + textHeight);
        int ty = textTop - this.descScroll;
        for (FormattedCharSequence line : lines) {
            g.drawString(this.font, line, x + 18, ty, 0xFFD9E0E7);
            ty += this.font.lineHeight;
        }
        g.disableScissor();
        if (this.descMaxScroll > 0) {
            int barX = x + w - 10;
            g.fill(barX, textTop, barX + 3, textTop + textHeight, 0xFF232D37);
            // Thumb length is proportional to the visible share, e.g. 100×100/250 = 40; with range
            // 150 and scroll 75, the thumb sits 30 pixels down.
            int thumb = Math.max(8, textHeight * textHeight / contentHeight);
            int thumbY = textTop + (textHeight - thumb) * this.descScroll / this.descMaxScroll;
            g.fill(barX, thumbY, barX + 3, thumbY + thumb, 0xFF83AACA);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only the left button is handled here; others go to the base screen.
        if (button != 0) {
            return super.mouseClicked(mx, my, button);
        }
        int left = left();
        int top = top();
        int pw = panelW();
        int ph = panelH();

        int gx = left + 24;
        int gy = top + 92;
        int cw = cellWidth(pw, detailW(pw));
        int ch = cellHeight(ph);
        int start = page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, skills.size());
        // The grid is tested first with the same geometry as render; a layout change in one method
        // must be copied to the other.
        for (int i = start; i < end; i++) {
            int idx = i - start;
            int x = gx + (idx % COLS) * cw;
            int y = gy + (idx / COLS) * ch;
            if (GuiDraw.in(mx, my, x, y, cw - 8, ch - 8)) {
                chooseSkill(skills.get(i));
                GuiDraw.click();
                return true;
            }
        }
        if (category == SkillConfig.Category.PASSIVE) {
            for (int i = 1; i <= 3; i++) {
                if (GuiDraw.in(mx, my, left + 24 + (i - 1) * 132, top + 48, 120, 26)) {
                    passiveTarget = i;
                    GuiDraw.click();
                    return true;
                }
            }
        }
        int barY = top + ph - 42;
        if (page > 0 && GuiDraw.in(mx, my, left + 24, barY, 108, 28)) {
            page--;
            GuiDraw.click();
            return true;
        }
        if (GuiDraw.in(mx, my, left + 150, barY, 150, 28)) {
            target.back();
            GuiDraw.click();
            return true;
        }
        if (GuiDraw.in(mx, my, left + pw - 256, barY, 104, 28)) {
            // Clears the current passive slot, or the single slot for other categories.
            target.clear(category, category == SkillConfig.Category.PASSIVE ? passiveTarget : 1);
            GuiDraw.click();
            return true;
        }
        // Moves forward only when another page exists, matching the enabled state of the drawn
        // button.
        if (page + 1 < pageCount() && GuiDraw.in(mx, my, left + pw - 140, barY, 116, 28)) {
            page++;
            GuiDraw.click();
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    private void chooseSkill(Skill skill) {
        if (category == SkillConfig.Category.PASSIVE) {
            // Clicking the skill that already fills the current passive slot empties that slot;
            // any other click writes the skill into it.
            if (selectedSlot(skill) == passiveTarget) {
                target.clear(category, passiveTarget);
            } else {
                target.set(category, passiveTarget, idOf(skill));
            }
            return;
        }
        // Non-passive clicks toggle: a selected skill is cleared, otherwise it is set and the
        // browser goes back.
        if (selectedSlot(skill) > 0) {
            target.clear(category, 1);
        } else {
            target.set(category, 1, idOf(skill));
            target.back();
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        if (GuiDraw.in(mx, my, paneX, paneY, paneW, paneH) && descMaxScroll > 0) {
            // Wheel up (positive scrollY) moves the text back two lines per notch, e.g. 18 pixels
            // with a 9-pixel line height, clamped to 0..descMaxScroll.
            descScroll = Math.max(0, Math.min(descMaxScroll, descScroll - (int) Math.signum(scrollY) * this.font.lineHeight * 2));
            return true;
        }
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }

    @Override
    public void onClose() {
        // Closing goes back through the target instead of just dismissing the screen.
        target.back();
    }
}
