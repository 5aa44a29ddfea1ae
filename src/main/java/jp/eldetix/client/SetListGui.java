/*
 * A client screen that lists skill sets from the state held in ClientState, either the player's
 * own sets or the recommended builds, and shows the selected set's slots in a right-hand pane. All
 * layout is recomputed from the current screen size on each call, so drawing, click hit-tests and
 * scrolling share one geometry. Selection, both scroll offsets and a pending delete confirmation
 * live in fields, while rows and permissions are read fresh from the state each time. Buttons are
 * rebuilt from buttons() both when drawing and when clicking, so their number and positions always
 * agree; actions either send a request through GuiDraw.send or open another screen.
 */
package jp.eldetix.client;

import java.util.ArrayList;
import java.util.List;

import jp.eldetix.MySetConfig;
import jp.eldetix.net.LoadoutPayloads;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import yesman.epicfight.skill.Skill;

// スキルセット一覧。タブでマイセット / おすすめ構成を切り替え、
// 右ペインには選択したセットの詳細(スロット・アイコン・スキル名)を表示する。
public final class SetListGui extends Screen {

    /**
     * The tab constants double as the loop index in drawTabs and mouseClicked, so tab 0 is the
     * left tab and tab 1 the right one.
     */
    public static final int TAB_MY = 0;
    public static final int TAB_REC = 1;

    /**
     * Indexed by slot position in drawDetail, in the same order as a set's skill id list.
     */
    private static final String[] SLOT_LABELS =
            {"回避", "ガード", "パッシブ 1", "パッシブ 2", "パッシブ 3", "アイデンティティ", "モビリティ"};
    /**
     * Rows are laid out with a 3 pixel gap, so the row pitch is ROW_H + 3 = 33.
     */
    private static final int ROW_H = 30;
    /**
     * How long the first click on delete stays armed, waiting for a confirming second click.
     */
    private static final long CONFIRM_MS = 3000L;

    private int tab;
    /**
     * An empty id means no selection; selected() resolves it against the current rows, so a set
     * that vanishes from the state simply reads as unselected.
     */
    private String selectedId = "";
    private int listScroll;
    private int detailScroll;
    /**
     * armedId and armedUntil together form the delete confirmation; both must match for a second
     * click to delete.
     */
    private String armedId = "";
    private long armedUntil;

    public SetListGui(int tab) {
        super(Component.literal("Skill Sets"));
        // Any value other than TAB_REC falls back to TAB_MY, so for example 5 opens the my-sets
        // tab.
        this.tab = tab == TAB_REC ? TAB_REC : TAB_MY;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private int panelW() {
        // Leaves an 8 pixel margin on each side, caps at 1500 and never drops below 1; a width of
        // 854 gives 838.
        return Math.max(1, Math.min(1500, width - 16));
    }

    private int panelH() {
        return Math.max(1, Math.min(780, height - 16));
    }

    private int left() {
        return (width - panelW()) / 2;
    }

    private int top() {
        return (height - panelH()) / 2;
    }

    private int listX() {
        return left() + 24;
    }

    private int listY() {
        return top() + 86;
    }

    private int listW() {
        // Takes 56% of the inner width after 24 pixels of padding per side; with panelW 838 that
        // is 790 * 56 / 100 = 442.
        return Math.max(60, (panelW() - 48) * 56 / 100);
    }

    private int listH() {
        // 86 pixels above the list hold the header and tabs, and 56 below are reserved for the
        // button row.
        return Math.max(24, panelH() - 86 - 56);
    }

    private int paneX() {
        return listX() + listW() + 12;
    }

    private int paneW() {
        // Fills the space right of the list up to the 24 pixel right padding; with left 8 and
        // listW 442, paneX is 486 and paneW is 8 + 838 - 24 - 486 = 336.
        return Math.max(40, left() + panelW() - 24 - paneX());
    }

    private int tabW() {
        // Splits the inner width between two tabs with an 8 pixel gap, clamped to 70..150.
        return Math.max(70, Math.min(150, (panelW() - 48 - 8) / 2));
    }

    private LoadoutPayloads.StatePayload state() {
        return ClientState.get();
    }

    private boolean hasKit() {
        return !state().selectedKitId().isEmpty();
    }

    private boolean canEditHere() {
        // My sets are always editable here, while recommendations need the edit permission from
        // the state.
        return tab == TAB_MY || state().canEdit();
    }

    private List<LoadoutPayloads.RecInfo> rows() {
        return tab == TAB_MY ? state().mySets() : state().recommendations();
    }

    /**
     * Returns null when no row in the current tab carries selectedId.
     */
    private LoadoutPayloads.RecInfo selected() {
        for (LoadoutPayloads.RecInfo r : rows()) {
            if (r.id().equals(selectedId)) return r;
        }
        return null;
    }

    private int maxListScroll() {
        // Content height minus visible height; 10 rows give 330, so with listH 300 the maximum
        // scroll is 30.
        return Math.max(0, rows().size() * (ROW_H + 3) - listH());
    }

    private record Btn(String id, String text, boolean enabled) {}

    /**
     * The delete label changes only while the selected set is the armed one and the window has not
     * expired. Promote is added only on the my tab with edit rights, so there are 5 or 6 buttons
     * and their width changes with that count.
     */
    private List<Btn> buttons() {
        boolean sel = selected() != null;
        boolean armed = sel && selectedId.equals(armedId) && System.currentTimeMillis() < armedUntil;
        List<Btn> list = new ArrayList<>();
        list.add(new Btn("apply", "適用", sel && hasKit()));
        list.add(new Btn("new", "新規作成", canEditHere()));
        list.add(new Btn("edit", "編集", sel && canEditHere()));
        list.add(new Btn("delete", armed ? "もう一度で削除" : "削除", sel && canEditHere()));
        if (tab == TAB_MY && state().canEdit()) {
            list.add(new Btn("promote", "おすすめに登録", sel));
        }
        list.add(new Btn("back", "スキル構成へ", true));
        return list;
    }

    private int btnW(int count) {
        // With panelW 838 and 6 buttons, (790 - 40) / 6 = 125, inside the 40..150 clamp.
        return Math.max(40, Math.min(150, (panelW() - 48 - 8 * (count - 1)) / count));
    }

    private int btnX(int index, int count) {
        return left() + 24 + index * (btnW(count) + 8);
    }

    private int btnY() {
        return top() + panelH() - 42;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        int left = left();
        int top = top();
        int pw = panelW();
        int ph = panelH();
        GuiDraw.panel(g, this.width, this.height, left, top, pw, ph);
        String sub;
        // The "select a Kit" hint appears whenever no kit is chosen, since apply is disabled
        // without one.
        if (tab == TAB_MY) {
            sub = "自分専用・全Kit共通のスキル構成 (最大 30 個)"
                    + (hasKit() ? "" : "  /  適用するにはKitを選択");
        } else {
            sub = "全Kit共通  /  " + (state().canEdit() ? "編集権限があります" : "管理者のみ編集できます")
                    + (hasKit() ? "" : "  /  適用するにはKitを選択");
        }
        GuiDraw.header(g, font, left, top, pw,
                tab == TAB_MY ? "MY SETS" : "RECOMMENDED BUILDS", sub, 0xFFA8B2BF);

        drawTabs(g, mx, my);
        drawList(g, mx, my);
        drawDetail(g);
        List<Btn> buttons = buttons();
        for (int i = 0; i < buttons.size(); i++) {
            Btn b = buttons.get(i);
            GuiDraw.button(g, font, btnX(i, buttons.size()), btnY(), btnW(buttons.size()), 28,
                    b.text(), b.enabled(), mx, my);
        }
    }

    private void drawTabs(GuiGraphics g, int mx, int my) {
        String[] names = {"マイセット (" + state().mySets().size() + ")",
                "おすすめ構成 (" + state().recommendations().size() + ")"};
        for (int i = 0; i < 2; i++) {
            // This rectangle must stay equal to the one tested in mouseClicked.
            int x = left() + 24 + i * (tabW() + 8);
            int y = top() + 50;
            boolean active = tab == i;
            boolean hover = GuiDraw.in(mx, my, x, y, tabW(), 26);
            g.fill(x, y, x + tabW(), y + 26,
                    active ? 0xFF304B63 : hover ? 0xFF2B3642 : 0xFF1C242D);
            g.fill(x, y, x + tabW(), y + 2, active ? 0xFF83AACA : 0xFF36424F);
            g.drawCenteredString(font, font.plainSubstrByWidth(names[i], tabW() - 6),
                    x + tabW() / 2, y + 9, 0xFFFFFFFF);
        }
    }

    private void drawList(GuiGraphics g, int mx, int my) {
        int x = listX();
        int y = listY();
        int w = listW();
        int h = listH();
        List<LoadoutPayloads.RecInfo> rows = rows();
        // Clamped on every draw because the row list can shrink when the state is updated.
        listScroll = Math.max(0, Math.min(listScroll, maxListScroll()));

        g.enableScissor(x, y, x + w, y + h);
        if (rows.isEmpty()) {
            String empty = tab == TAB_MY
                    ? "マイセットがありません。「新規作成」で作れます。"
                    : "おすすめ構成はまだありません。";
            g.drawString(font, font.plainSubstrByWidth(empty, Math.max(1, w - 8)),
                    x + 4, y + 6, 0xFF6F7B88);
        }
        int icon = 18;
        int stripW = MySetConfig.SKILL_COUNT * (icon + 2);
        // The icon strip needs SKILL_COUNT * 20 pixels and is shown only when the list is at least
        // 250 wide.
        boolean showStrip = w >= 250;
        for (int i = 0; i < rows.size(); i++) {
            LoadoutPayloads.RecInfo r = rows.get(i);
            int ry = y + i * (ROW_H + 3) - listScroll;
            // Rows entirely above or below the list area are skipped; partly visible rows are
            // drawn and clipped by the scissor.
            if (ry + ROW_H < y || ry > y + h) continue; // 見えない行は描かない
            // Also requires the mouse inside the list area, so a partly hidden row does not
            // highlight from its clipped part.
            boolean hover = GuiDraw.in(mx, my, x, ry, w, ROW_H)
                    && GuiDraw.in(mx, my, x, y, w, h);
            boolean sel = r.id().equals(selectedId);
            g.fill(x, ry, x + w, ry + ROW_H,
                    sel ? 0xFF304B63 : hover ? 0xFF293746 : 0xFF1A222C);
            g.fill(x, ry, x + w, ry + 2, sel ? 0xFF8CB9DC : hover ? 0xFF617B93 : 0xFF303A45);

            // Reserves the strip width plus 6 pixels when the strip is shown, never going below 8.
            int nameW = Math.max(8, w - 14 - (showStrip ? stripW + 6 : 0));
            g.drawString(font, font.plainSubstrByWidth(r.name(), nameW),
                    x + 8, ry + (ROW_H - 8) / 2 + 1, 0xFFFFFFFF);
            if (showStrip) {
                // The +2 cancels the trailing gap counted in stripW, so the last icon ends exactly
                // 6 pixels from the right edge.
                int sx = x + w - 6 - stripW + 2;
                for (int s = 0; s < MySetConfig.SKILL_COUNT && s < r.skillIds().size(); s++) {
                    GuiDraw.icon(g, GuiDraw.skill(r.skillIds().get(s)),
                            sx + s * (icon + 2), ry + (ROW_H - icon) / 2, icon);
                }
            }
        }
        g.disableScissor();
        if (maxListScroll() > 0) {
            int barX = x + w - 3;
            g.fill(barX, y, barX + 3, y + h, 0xFF232D37);
            // The thumb is proportional to the visible share: h 300 and maxListScroll 30 give
            // 90000 / 330 = 272, then it moves through the remaining 28 pixels as listScroll goes
            // from 0 to 30.
            int thumbH = Math.max(8, h * h / (h + maxListScroll()));
            int thumbY = y + (h - thumbH) * listScroll / maxListScroll();
            g.fill(barX, thumbY, barX + 3, thumbY + thumbH, 0xFF83AACA);
        }
    }

    // スロット一覧(7行)の高さ。ペインがこれより小さい時はスクロールする。
    private int detailContentH() {
        return 172;
    }

    private void drawDetail(GuiGraphics g) {
        int x = paneX();
        int y = listY();
        int w = paneW();
        int h = listH();
        g.fill(x, y, x + w, y + h, 0xFF171F28);
        g.fill(x, y, x + w, y + 2, 0xFF40566B);
        g.drawString(font, "SET DETAILS", x + 14, y + 10, 0xFFFFFFFF);
        int textW = Math.max(1, w - 28);
        LoadoutPayloads.RecInfo r = selected();
        if (r == null) {
            g.drawString(font, font.plainSubstrByWidth("セットを選択すると内容が表示されます", textW),
                    x + 14, y + 30, 0xFF9FAAB6);
            return;
        }
        g.drawString(font, font.plainSubstrByWidth(r.name(), textW),
                x + 14, y + 26, 0xFFFFFFFF);
        if (tab == TAB_REC) {
            g.drawString(font, font.plainSubstrByWidth("ロック済み・全Kit共通 (編集権限のある人のみ変更可)", textW),
                    x + 14, y + 38, 0xFF8895A4);
        }

        // 構成スロット一覧はペイン内でスクロールする。
        int areaTop = y + 52;
        // The slot area starts 52 pixels down even on the my tab and keeps a 6 pixel bottom
        // margin.
        int areaH = Math.max(8, (y + h - 6) - areaTop);
        int maxScroll = Math.max(0, detailContentH() - areaH);
        // The upper bound is applied here because mouseScrolled only keeps detailScroll from going
        // below zero; an area 100 high gives a maximum of 172 - 100 = 72.
        detailScroll = Math.max(0, Math.min(detailScroll, maxScroll));

        g.enableScissor(x + 14, areaTop, x + w - 8, areaTop + areaH);
        for (int i = 0; i < MySetConfig.SKILL_COUNT && i < r.skillIds().size(); i++) {
            // Each slot takes 24 pixels: the label line, then the skill name 10 pixels lower.
            int ry = areaTop + i * 24 - detailScroll;
            String id = r.skillIds().get(i);
            Skill skill = GuiDraw.skill(id);
            GuiDraw.icon(g, skill, x + 14, ry, 20);
            g.drawString(font, SLOT_LABELS[i], x + 40, ry, 0xFF9EA8B4);
            // A blank id is shown as unset in the dim colour instead of looking up a skill name.
            String name = id.isBlank() ? "未設定" : GuiDraw.skillName(id);
            g.drawString(font, font.plainSubstrByWidth(name, Math.max(1, textW - 26)), x + 40, ry + 10,
                    id.isBlank() ? 0xFF6F7B88 : 0xFFE8EDF2);
        }
        g.disableScissor();

        if (maxScroll > 0) {
            int barX = x + w - 6;
            g.fill(barX, areaTop, barX + 3, areaTop + areaH, 0xFF232D37);
            int thumbH = Math.max(8, areaH * areaH / detailContentH());
            int thumbY = areaTop + (areaH - thumbH) * detailScroll / maxScroll;
            g.fill(barX, thumbY, barX + 3, thumbY + thumbH, 0xFF83AACA);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only the left button is handled here; the order is tabs, then buttons, then list rows.
        if (button != 0) return super.mouseClicked(mx, my, button);
        for (int i = 0; i < 2; i++) {
            if (GuiDraw.in(mx, my, left() + 24 + i * (tabW() + 8), top() + 50, tabW(), 26)) {
                // Clicking the tab that is already active only plays the click; switching resets
                // the selection and both scrolls.
                if (tab != i) {
                    tab = i;
                    selectedId = "";
                    listScroll = 0;
                    detailScroll = 0;
                }
                GuiDraw.click();
                return true;
            }
        }
        List<Btn> buttons = buttons();
        for (int i = 0; i < buttons.size(); i++) {
            Btn b = buttons.get(i);
            // Disabled buttons are skipped, so a click on one falls through to the later checks.
            if (b.enabled() && GuiDraw.in(mx, my, btnX(i, buttons.size()), btnY(), btnW(buttons.size()), 28)) {
                runButton(b.id());
                GuiDraw.click();
                return true;
            }
        }
        // Rows are hit-tested only inside the list area, so rows scrolled out of view cannot be
        // clicked.
        if (GuiDraw.in(mx, my, listX(), listY(), listW(), listH())) {
            List<LoadoutPayloads.RecInfo> rows = rows();
            for (int i = 0; i < rows.size(); i++) {
                int ry = listY() + i * (ROW_H + 3) - listScroll;
                if (GuiDraw.in(mx, my, listX(), ry, listW(), ROW_H)) {
                    // Clicking the already selected row keeps the detail scroll.
                    if (!rows.get(i).id().equals(selectedId)) detailScroll = 0; // 別セットを選んだら詳細スクロールも戻す
                    selectedId = rows.get(i).id();
                    GuiDraw.click();
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    private void runButton(String id) {
        LoadoutPayloads.RecInfo r = selected();
        // Requests carry the tab as 0 for my sets or 1 for recommendations, and the editor gets
        // the matching "my" or "rec" scope.
        String scope = tab == TAB_MY ? "my" : "rec";
        switch (id) {
            case "apply" -> {
                if (r != null) {
                    GuiDraw.send("apply_set", r.id(), tab == TAB_MY ? 0 : 1);
                    minecraft.setScreen(new SkillOverviewGui());
                }
            }
            // The editor receives an empty id and a fresh copy of the blank selection.
            case "new" -> minecraft.setScreen(new SetEditGui(scope, "",
                    tab == TAB_MY ? "マイセット" : "おすすめ構成",
                    new ArrayList<>(LoadoutPayloads.StatePayload.blankSelection()), tab));
            case "edit" -> {
                if (r != null) {
                    // The skill list is padded so the editor always gets at least SKILL_COUNT
                    // entries.
                    minecraft.setScreen(new SetEditGui(scope, r.id(), r.name(),
                            new ArrayList<>(padded(r.skillIds())), tab));
                }
            }
            case "delete" -> {
                if (r == null) return;
                // The first click arms the set for CONFIRM_MS. A second click within that time
                // deletes it and clears the selection; for example, a click at t + 2000 deletes,
                // while one at t + 3500 re-arms.
                if (r.id().equals(armedId) && System.currentTimeMillis() < armedUntil) {
                    GuiDraw.send("delete_set", r.id(), tab == TAB_MY ? 0 : 1);
                    armedId = "";
                    selectedId = "";
                } else {
                    armedId = r.id();
                    armedUntil = System.currentTimeMillis() + CONFIRM_MS;
                }
            }
            case "promote" -> {
                // The promote button exists only on the my tab, so the request always sends 0 as
                // the tab.
                if (r != null) GuiDraw.send("promote_set", r.id(), 0);
            }
            case "back" -> minecraft.setScreen(new SkillOverviewGui());
            default -> {
            }
        }
    }

    private static List<String> padded(List<String> ids) {
        // Works on a copy filled with empty ids up to SKILL_COUNT; longer lists are kept
        // unchanged.
        List<String> list = new ArrayList<>(ids);
        while (list.size() < MySetConfig.SKILL_COUNT) list.add("");
        return list;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // The detail pane takes precedence and moves 12 pixels per step, using only the sign of
        // sy.
        if (GuiDraw.in(mx, my, paneX(), listY(), paneW(), listH())) {
            detailScroll = Math.max(0, detailScroll - (int) Math.signum(sy) * 12);
            return true;
        }
        // The list scrolls only when it overflows, in 15 pixel steps clamped to
        // 0..maxListScroll().
        if (maxListScroll() > 0 && GuiDraw.in(mx, my, listX(), listY(), listW(), listH())) {
            listScroll = Math.max(0, Math.min(maxListScroll(),
                    listScroll - (int) Math.signum(sy) * 15));
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    public void onClose() {
        // Closing goes back to the skill overview screen instead of leaving the screen entirely.
        minecraft.setScreen(new SkillOverviewGui());
    }
}
