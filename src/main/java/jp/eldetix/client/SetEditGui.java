/*
 * Edits one skill set, made of a name typed into an EditBox and one skill id per slot held in a
 * draft list that is passed in. Clicking a slot opens SkillBrowserGui for that slot's category and
 * slot number, and it hands over the same draft list and this screen through SkillTarget.draft.
 * Save sends scope, set id, name and a copy of the draft to the server in a SaveSetPayload, then
 * returns to SetListGui on returnTab. Cancel and closing return to the same place without sending
 * anything, and all geometry is recomputed from the window size on every call.
 */
package jp.eldetix.client;

import java.util.ArrayList;
import java.util.List;

import jp.eldetix.MySetConfig;
import jp.eldetix.SkillConfig.Category;
import jp.eldetix.net.LoadoutPayloads;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import yesman.epicfight.skill.Skill;

/**
 * セット編集フォーム。名前 + 7スロット(回避/ガード/P1-P3/アイデンティティ/モビリティ) のスキル。
 * 各スロットのクリックは編集ドラフトを引き継いだまま SkillBrowserGui へ。
 * 保存はサーバへ送信。
 */
public final class SetEditGui extends Screen {
    /**
     * These three arrays are indexed by draft position and must stay aligned with each other and
     * with MySetConfig.SKILL_COUNT, and the draft must hold at least that many entries because
     * render reads draft.get(i) for each row.
     */
    private static final String[] ROW_LABELS =
            {"回避", "ガード", "パッシブ 1", "パッシブ 2", "パッシブ 3", "アイデンティティ", "モビリティ"};
    private static final Category[] ROW_CATEGORY =
            {Category.DODGE, Category.GUARD, Category.PASSIVE, Category.PASSIVE,
                    Category.PASSIVE, Category.IDENTITY, Category.MOBILITY};
    /**
     * This gives the slot within the category: the three passive rows map to passive slots 1, 2
     * and 3, and every other row is slot 1.
     */
    private static final int[] ROW_SLOT = {1, 1, 1, 2, 3, 1, 1};

    private final String scope;    // "rec" = おすすめ構成、それ以外はマイセット
    private final String setId;    // "" = 新規
    private final List<String> draft;   // 編集中ドラフト (ブラウザと共有)
    private final int returnTab;
    /**
     * The box's responder keeps this field in step with the box, so the typed value survives init
     * running again and is the value Save sends.
     */
    private String name;
    private EditBox nameBox;

    public SetEditGui(String scope, String setId, String name, List<String> draft, int returnTab) {
        super(Component.literal("Edit Set"));
        this.scope = scope;
        this.setId = setId;
        this.name = name;
        this.draft = draft;
        this.returnTab = returnTab;
    }

    @Override public boolean isPauseScreen() { return false; }

    private int panelW() { return Math.max(1, Math.min(1400, width - 16)); }
    private int panelH() { return Math.max(1, Math.min(780, height - 16)); }
    private int left() { return (width - panelW()) / 2; }
    private int top() { return (height - panelH()) / 2; }
    // 名前入力欄の下から行を並べる
    private int rowsTop() { return top() + 108; }
    private int rowsW() { return Math.max(60, Math.min(560, panelW() - 48)); }
    /**
     * Rows are fitted between rowsTop and the buttons, less a 3-pixel gap, and clamped to 16..32;
     * for example, if SKILL_COUNT is 7 and the panel is 780 high, (780 − 164) / 7 − 3 = 85, which
     * is capped to 32.
     */
    private int rowH() { return Math.max(16, Math.min(32, (panelH() - 108 - 56) / MySetConfig.SKILL_COUNT - 3)); }
    private int btnY() { return top() + panelH() - 42; }
    /**
     * Two side-by-side buttons with an 8-pixel gap split the inner width, and each is kept between
     * 60 and 150 wide.
     */
    private int btnW() { return Math.max(60, Math.min(150, (panelW() - 48 - 8) / 2)); }

    @Override
    protected void init() {
        nameBox = new EditBox(font, left() + 24, top() + 74, Math.max(60, Math.min(320, panelW() - 48)), 20,
                Component.literal("name"));
        // The limit is set before setValue so that an over-long incoming name is cut to MAX_NAME.
        nameBox.setMaxLength(MySetConfig.MAX_NAME);
        nameBox.setValue(name);
        nameBox.setResponder(v -> name = v);
        // addWidget gives the box input without adding it to the renderables, so render draws it
        // explicitly after the panel and it stays on top.
        addWidget(nameBox);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        int left = left();
        int top = top();
        int pw = panelW();
        int ph = panelH();
        GuiDraw.panel(g, width, height, left, top, pw, ph);
        // Any scope other than "rec" is labelled as a personal set, and an empty setId is titled
        // as a new set.
        String kind = "rec".equals(scope) ? "RECOMMENDED BUILD" : "MY SET";
        GuiDraw.header(g, font, left, top, pw, (setId.isEmpty() ? "NEW " : "EDIT ") + kind,
                "名前を入力し、スロットをクリックしてスキルを選択 (保存するまで反映されません)", 0xFFA8B2BF);

        g.drawString(font, "NAME", left + 24, top + 62, 0xFF9EA8B4);
        nameBox.render(g, mx, my, partialTick);

        int rh = rowH();
        int x = left + 24;
        int w = rowsW();
        for (int i = 0; i < MySetConfig.SKILL_COUNT; i++) {
            int y = rowsTop() + i * (rh + 3);
            boolean hover = GuiDraw.in(mx, my, x, y, w, rh);
            String id = draft.get(i);
            boolean empty = id.isBlank();
            g.fill(x, y, x + w, y + rh, hover ? 0xFF293746 : 0xFF19212A);
            // The left accent bar stays dim for an empty slot and turns bright once a skill is
            // chosen.
            g.fill(x, y, x + 3, y + rh, empty ? 0xFF2C3947 : 0xFF83AACA);
            // アイコン
            int icon = Math.max(10, rh - 4);
            // An empty slot passes a null skill to the icon drawer instead of looking up a blank
            // id.
            Skill skill = empty ? null : GuiDraw.skill(id);
            GuiDraw.icon(g, skill, x + 8, y + 2, icon);
            // ラベル + スキル名
            int tx = x + 8 + icon + 8;
            int ty = y + Math.max(3, (rh - font.lineHeight) / 2);
            g.drawString(font, ROW_LABELS[i], tx, ty, 0xFF9EA8B4);
            // The skill name starts up to 110 pixels after the label and is trimmed to the width
            // left in the row, kept at least 1 so that a narrow row never yields a negative width.
            int valueX = tx + Math.min(110, w / 3);
            g.drawString(font, font.plainSubstrByWidth(
                    empty ? "未選択 (クリックで選択)" : GuiDraw.skillName(id), Math.max(1, x + w - 6 - valueX)),
                    valueX, ty, empty ? 0xFF6F7B88 : 0xFFE8EDF2);
        }

        GuiDraw.button(g, font, left + 24, btnY(), btnW(), 28, "保存", true, mx, my);
        GuiDraw.button(g, font, left + 24 + btnW() + 8, btnY(), btnW(), 28, "キャンセル", true, mx, my);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0) return super.mouseClicked(mx, my, button);
        int left = left();
        if (GuiDraw.in(mx, my, left + 24, btnY(), btnW(), 28)) {
            // The draft is copied into a new list so that later edits to the shared list cannot
            // alter the payload being sent.
            PacketDistributor.sendToServer(new LoadoutPayloads.SaveSetPayload(scope, setId, name, new ArrayList<>(draft)));
            minecraft.setScreen(new SetListGui(returnTab));
            GuiDraw.click();
            return true;
        }
        if (GuiDraw.in(mx, my, left + 24 + btnW() + 8, btnY(), btnW(), 28)) {
            onClose();
            GuiDraw.click();
            return true;
        }
        int rh = rowH();
        for (int i = 0; i < MySetConfig.SKILL_COUNT; i++) {
            if (GuiDraw.in(mx, my, left + 24, rowsTop() + i * (rh + 3), rowsW(), rh)) {
                // Focus is dropped before leaving, and because the draft list and this instance go
                // to SkillTarget.draft, the unsaved name and picks stay in memory and are not sent
                // to the server.
                nameBox.setFocused(false);
                minecraft.setScreen(new SkillBrowserGui(ROW_CATEGORY[i], ROW_SLOT[i], SkillTarget.draft(draft, this)));
                GuiDraw.click();
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public void onClose() { minecraft.setScreen(new SetListGui(returnTab)); }
}
