/*
 * Draws a full-window skill loadout panel each frame and turns left clicks on its category tabs
 * and bottom buttons into actions. The layout comes from the scaled window size in render, and
 * mouseClicked recomputes it the same way, so the two must change together. With a chest menu
 * attached, the summary reads item names from its slots and clicks become PICKUP clicks on the
 * slot numbers SkillMenu lays out. Without a menu, the tabs and the kit button send chat commands,
 * and the three other slot buttons do nothing. The preview lists registry skills not excluded in
 * the client state, sorted by id.
 */
package jp.eldetix;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import jp.eldetix.client.ClientState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.registry.EpicFightRegistries;
import yesman.epicfight.skill.Skill;

/**
 * EpicFight skill loadout UI.
 *
 * <p>An opaque GUI-scale-safe 2D panel with category tabs, current loadout summary,
 * and a skill-icon list. With a chest menu attached, clicks are forwarded to its server slots;
 * without one, the loadout commands are sent instead.</p>
 */
public final class SkillLoadoutScreen extends Screen {
    private final Screen parent;
    /**
     * May be null; every slot read and click checks it first, and the null case switches tabs and
     * the kit button to chat commands.
     */
    private final ChestMenu menu;
    /**
     * Set during the tab pass of render and read later in the same frame by drawPreview, so tabs
     * must be drawn before the preview; reset to null at the start of each pass.
     */
    private SkillConfig.Category hoveredCategory;
    /**
     * Leaves an 8-pixel margin on each side, capped at 1500 and never below 1; e.g. a 480-wide
     * screen gives 464.
     */
    private int panelW() { return Math.max(1, Math.min(1500, this.width - 16)); }
    /**
     * Same rule vertically, capped at 780; drawSummary and drawPreview derive their row heights
     * from it.
     */
    private int panelH() { return Math.max(1, Math.min(780, this.height - 16)); }

    public SkillLoadoutScreen(Screen parent, ChestMenu menu) {
        super(Component.literal("Skill Loadout"));
        this.parent = parent;
        this.menu = menu;
    }

    public SkillLoadoutScreen(Screen parent) {
        this(parent, null);
    }

    @Override
    protected void init() {
        // render repeats this call at the start of every frame as well.
        clearLingeringPostEffect();
    }

    private static void clearLingeringPostEffect() {
        UiRenderUtil.clearLingeringPostEffect();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        clearLingeringPostEffect();
        // Centres the panel; integer division puts an odd leftover pixel on the right or bottom.
        int pw = panelW(); int ph = panelH(); int left = (this.width - pw) / 2; int top = (this.height - ph) / 2;
        drawOpaquePanel(g, left, top, pw, ph);
        g.drawString(this.font, Component.literal("SKILL LOADOUT"), left + 24, top + 18, 0xFFFFFFFF);
        g.drawString(this.font, Component.literal("v1.3.0"), left + pw - 58, top + 18, 0xFF718090);
        g.drawString(this.font, Component.literal("カテゴリを選択してスキルを装備"), left + 24, top + 38, 0xFFA8B2BF);

        hoveredCategory = null;
        int x = left + 24; int y = top + 74;
        // Fits five tabs and four 10-pixel gaps into the inner width, clamped to 52..200; e.g. pw
        // 400 gives (400-88)/5 = 62, and pw 1500 gives 282, clamped to 200.
        int w = Math.max(52, Math.min(200, (pw - 48 - 40) / 5));
        for (SkillConfig.Category category : SkillConfig.Category.values()) {
            // The hit box is half-open on the right and bottom, the same test mouseClicked uses.
            boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + 34;
            if (hovered) hoveredCategory = category;
            drawTab(g, x, y, w, 34, category.display(), hovered);
            x += w + 10;
        }

        int innerW = Math.max(1, pw - 48);
        // The summary takes 54% of the inner width and the preview the rest after a 12-pixel gap;
        // e.g. pw 1000 gives innerW 952, summaryW 514 and previewW 1000-574 = 426.
        int summaryW = Math.max(1, (innerW * 54) / 100);
        int previewX = left + 24 + summaryW + 12;
        int previewW = Math.max(1, left + pw - 24 - previewX);
        drawSummary(g, left + 24, top + 118, summaryW);
        drawPreview(g, previewX, top + 118, previewW, mouseX, mouseY);

        // Buttons sit 48 pixels above the panel bottom; their x ranges must match the hit tests in
        // mouseClicked.
        int bottom = top + ph - 48;
        drawButton(g, left + 24, bottom, 120, 30, "Kit変更", true, mouseX, mouseY);
        drawButton(g, left + 160, bottom, 140, 30, "おすすめ構成", true, mouseX, mouseY);
        drawButton(g, left + 316, bottom, 160, 30, "選択をすべて解除", true, mouseX, mouseY);
        drawButton(g, left + pw - 282, bottom, 120, 30, "決定", true, mouseX, mouseY);
        drawButton(g, left + pw - 146, bottom, 122, 30, "閉じる", true, mouseX, mouseY);
    }

    private static void drawOpaquePanel(GuiGraphics g, int x, int y, int w, int h) {
        // Fills the whole scaled window first so nothing behind the screen shows through, then the
        // panel with a lighter top strip and a darker bottom strip.
        g.fill(0, 0, Minecraft.getInstance().getWindow().getGuiScaledWidth(), Minecraft.getInstance().getWindow().getGuiScaledHeight(), 0xFF080B10);
        g.fill(x, y, x + w, y + h, 0xFF11161D);
        g.fill(x + 1, y + 1, x + w - 1, y + 3, 0xFF344658);
        g.fill(x + 1, y + h - 3, x + w - 1, y + h - 1, 0xFF090C11);
    }

    private void drawTab(GuiGraphics g, int x, int y, int w, int h, String text, boolean hovered) {
        int fill = hovered ? 0xFF35495D : 0xFF222B35;
        g.fill(x, y, x + w, y + h, fill);
        g.fill(x, y, x + w, y + 2, hovered ? 0xFF8FB7D6 : 0xFF43515F);
        g.drawCenteredString(this.font, Component.literal(text), x + w / 2, y + 11, 0xFFFFFFFF);
    }

    private void drawSummary(GuiGraphics g, int x, int y, int summaryW) {
        g.drawString(this.font, Component.literal("CURRENT LOADOUT"), x, y, 0xFFFFFFFF);
        String[] labels = {"回避", "ガード", "パッシブ 1", "パッシブ 2", "パッシブ 3", "アイデンティティ", "モビリティ"};
        for (int i = 0; i < labels.length; i++) {
            // Splits the space below the header among the seven rows, clamped to 18..32; e.g.
            // panelH 780 gives 590/7 = 84, clamped to 32, and panelH 300 gives 110/7 = 15, raised
            // to 18.
            int rowH = Math.max(18, Math.min(32, (panelH() - 190) / labels.length));
            int yy = y + 22 + i * (rowH + 3);
            g.fill(x, yy, x + summaryW, yy + rowH, 0xFF19212A);
            g.fill(x, yy, x + 3, yy + rowH, 0xFF2C3947);
            g.drawString(this.font, Component.literal(labels[i]), x + 8, yy + Math.max(3, (rowH - 9) / 2), 0xFF9EA8B4);
            // Placeholder kept when there is no menu or the slot is empty.
            Component value = Component.literal("未選択");
            if (menu != null) {
                int serverSlot;
                // Slot numbers match those SkillMenu fills; the three passive rows all read the
                // single passive slot.
                switch (i) {
                    case 0 -> serverSlot = 10;   // dodge
                    case 1 -> serverSlot = 12;   // guard
                    case 2, 3, 4 -> serverSlot = 14; // passive chest slot
                    case 5 -> serverSlot = 28;   // identity
                    default -> serverSlot = 30;  // mobility
                }
                ItemStack stack = menu.getSlot(serverSlot).getItem();
                if (!stack.isEmpty()) value = stack.getHoverName();
            }
            String valueText = value.getString();
            // Caps the drawn value at 30 characters; e.g. a 35-character name keeps its first 29
            // plus an ellipsis.
            if (valueText.length() > 30) valueText = valueText.substring(0, 29) + "…";
            // The value column starts at half the summary width, never more than 105 pixels in.
            g.drawString(this.font, Component.literal(valueText), x + Math.min(105, summaryW / 2), yy + Math.max(3, (rowH - 9) / 2), 0xFFE8EDF2);
        }
    }

    private void drawPreview(GuiGraphics g, int x, int y, int previewW, int mouseX, int mouseY) {
        // The box uses the same panelH()-190 height as the summary area.
        g.fill(x, y, x + previewW, y + Math.max(1, panelH() - 190), 0xFF171F28);
        g.fill(x, y, x + 3, y + Math.max(1, panelH() - 190), 0xFF34485B);
        g.drawString(this.font, Component.literal("SKILL PREVIEW"), x + 18, y + 18, 0xFFFFFFFF);
        // Rebuilt from the registry every frame; only the first six sorted entries are drawn.
        List<Skill> sample = sampleSkills();
        for (int i = 0; i < Math.min(6, sample.size()); i++) {
            Skill skill = sample.get(i);
            int rowH = Math.max(18, Math.min(32, (panelH() - 190) / 6));
            int yy = y + 38 + i * (rowH + 3);
            g.fill(x + 6, yy, x + previewW - 6, yy + rowH, 0xFF202933);
            // The character cap is one per 7 pixels of width, at least 5; e.g. previewW 426 allows
            // 60 characters.
            g.drawString(this.font, clipped(skill.getDisplayName().getString(), Math.max(5, previewW / 7)), x + 30, yy + Math.max(3, (rowH - 9) / 2), 0xFFD7DEE6);
            // The icon side is the row height minus 2, capped at 16.
            renderSkillIcon(g, skill, x + 8, yy + 1, Math.min(16, rowH - 2));
        }
        if (hoveredCategory != null) {
            g.drawString(this.font, Component.literal("クリックで " + hoveredCategory.display() + " を開く"), x + 10, y + Math.max(42, panelH() - 210), 0xFF9EA8B4);
        }
    }

    private static String clipped(String text, int max) {
        // Keeps max-1 characters plus an ellipsis, so the result has max characters; Math.max
        // keeps at least one character when max is 1 or less.
        return text.length() <= max ? text : text.substring(0, Math.max(1, max - 1)) + "…";
    }

    private List<Skill> sampleSkills() {
        List<Skill> result = new ArrayList<>();
        for (Skill skill : EpicFightRegistries.SKILL) {
            // Skips null, the EMPTY entry and unnamed entries, so the sort key below is never
            // null.
            if (skill == null || skill == Skill.EMPTY || skill.getRegistryName() == null) continue;
            // Excluded ids are compared as full namespace:path strings.
            if (ClientState.get().excluded().contains(skill.getRegistryName().toString())) continue;
            result.add(skill);
        }
        // Sorting by id string keeps the same order from frame to frame.
        result.sort(Comparator.comparing(s -> s.getRegistryName().toString()));
        return result;
    }

    private void renderSkillIcon(GuiGraphics g, Skill skill, int x, int y, int size) {
        if (skill.getSkillTexture() == null) return;
        ResourceLocation texture = skill.getSkillTexture();
        // Scales the full texture into the icon square: textures in the epicfight namespace are
        // treated as 32 pixels square, all others as 128.
        int source = "epicfight".equals(texture.getNamespace()) ? 32 : 128;
        try {
            g.blit(texture, x, y, size, size, 0.0F, 0.0F, source, source, source, source);
        } catch (Throwable ignored) {
            // A failing icon is skipped; the skill name is still drawn.
        }
    }

    private void drawButton(GuiGraphics g, int x, int y, int w, int h, String text, boolean enabled, int mouseX, int mouseY) {
        // A disabled button never shows hover.
        boolean hovered = enabled && mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        int fill = !enabled ? 0xFF171C22 : hovered ? 0xFF35495D : 0xFF242D37;
        g.fill(x, y, x + w, y + h, fill);
        g.fill(x, y, x + w, y + 2, hovered ? 0xFF8FB7D6 : 0xFF43515F);
        g.drawCenteredString(this.font, Component.literal(text), x + w / 2, y + 9, enabled ? 0xFFFFFFFF : 0xFF646D78);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);
        // Recomputes the exact layout render uses so the hit boxes line up with what is drawn.
        int pw = panelW(); int ph = panelH(); int left = (this.width - pw) / 2; int top = (this.height - ph) / 2;
        int x = left + 24; int y = top + 74;
        int w = Math.max(52, Math.min(200, (pw - 48 - 40) / 5));
        for (SkillConfig.Category category : SkillConfig.Category.values()) {
            if (mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + 34) {
                // Tabs cannot overlap because of the 10-pixel gaps, so at most one matches.
                openCategory(category);
                return true;
            }
            x += w + 10;
        }
        int bottom = top + ph - 48;
        // Each range mirrors a drawButton call in render: x from its left edge to left + width, y
        // over its 30-pixel height.
        if (mouseX >= left + 24 && mouseX < left + 144 && mouseY >= bottom && mouseY < bottom + 30) { openKit(); return true; }
        // The recommended, clear-all and confirm buttons act only through the menu;
        // clickServerSlot returns early when there is none.
        if (mouseX >= left + 160 && mouseX < left + 300 && mouseY >= bottom && mouseY < bottom + 30) { clickServerSlot(37); return true; }
        if (mouseX >= left + 316 && mouseX < left + 476 && mouseY >= bottom && mouseY < bottom + 30) { clickServerSlot(52); return true; }
        if (mouseX >= left + pw - 282 && mouseX < left + pw - 162 && mouseY >= bottom && mouseY < bottom + 30) { clickServerSlot(40); return true; }
        if (mouseX >= left + pw - 146 && mouseX < left + pw - 24 && mouseY >= bottom && mouseY < bottom + 30) { onClose(); return true; }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void openCategory(SkillConfig.Category category) {
        // The switch covers every category, so it needs no default.
        if (menu != null) clickServerSlot(switch (category) {
            case DODGE -> 10;
            case GUARD -> 12;
            case PASSIVE -> 14;
            case IDENTITY -> 28;
            case MOBILITY -> 30;
        });
        else if (minecraft != null && minecraft.player != null) minecraft.player.connection.sendCommand("loadout skills");
    }

    private void openKit() {
        if (menu != null) clickServerSlot(49);
        else if (minecraft != null && minecraft.player != null) minecraft.player.connection.sendCommand("loadout");
    }

    private void clickServerSlot(int slot) {
        Minecraft mc = Minecraft.getInstance();
        // Needs a player, a game mode and a menu; otherwise the click is dropped.
        if (mc.player == null || mc.gameMode == null || menu == null) return;
        // A left-button PICKUP click makes the server menu's clicked handler dispatch on this slot
        // id.
        mc.gameMode.handleInventoryMouseClick(menu.containerId, slot, 0, ClickType.PICKUP, mc.player);
    }

    @Override
    public void onClose() {
        // Closes the open container before returning to the parent screen.
        if (minecraft != null && minecraft.player != null) minecraft.player.closeContainer();
        minecraft.setScreen(parent);
    }
}
