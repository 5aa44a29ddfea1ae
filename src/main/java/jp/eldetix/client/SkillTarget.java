/*
 * Tells the skill-slot GUI where edits go, through two implementations: server() sends each edit
 * to the server and reads the selection from ClientState, while draft() writes straight into a
 * caller-owned list. Both keep one flat layout: index 0 dodge, 1 guard, 2 to 4 passives, 5
 * identity, 6 mobility, with indexOf turning a category and slot into that index.
 */
package jp.eldetix.client;

import java.util.List;

import jp.eldetix.SkillConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * スキルスロットの書き込み先。サーバーへ送る方式と、GUI 内のドラフトへ書く方式がある。
 */
public interface SkillTarget {

    /** 現在の選択内容。 */
    List<String> selection();

    /**
     * Puts skill id into the given category slot, replacing what was there.
     */
    void set(SkillConfig.Category category, int slot, String id);

    /**
     * Empties the given category slot.
     */
    void clear(SkillConfig.Category category, int slot);

    /** 戻り先の画面を開く。 */
    void back();

    /** 戻るボタンのラベル。 */
    String backLabel();

    /** カテゴリとスロットから選択リスト上の位置を求める。パッシブは 1..3 に丸めて 2..4 へ割り当てる。 */
    static int indexOf(SkillConfig.Category category, int slot) {
        return switch (category) {
            case DODGE -> 0;
            case GUARD -> 1;
            // Passive slots are clamped before offsetting, so slot 0 maps to index 2 and slot 5
            // maps to index 4.
            case PASSIVE -> 1 + Math.max(1, Math.min(3, slot));
            case IDENTITY -> 5;
            case MOBILITY -> 6;
        };
    }

    /** 変更をその都度サーバーへ送る方式。 */
    static SkillTarget server() {
        return new SkillTarget() {
            @Override
            public List<String> selection() {
                return ClientState.get().selection();
            }

            @Override
            public void set(SkillConfig.Category category, int slot, String id) {
                // Only the skill id and slot go out; the category argument is not part of this
                // message.
                GuiDraw.send("set_skill", id, slot);
            }

            @Override
            public void clear(SkillConfig.Category category, int slot) {
                // Clearing sends the category key, unlike set.
                GuiDraw.send("clear_skill", category.key(), slot);
            }

            @Override
            public void back() {
                Minecraft.getInstance().setScreen(new SkillOverviewGui());
            }

            @Override
            public String backLabel() {
                return "スキル構成へ";
            }
        };
    }

    /**
     * サーバーへ送らず、渡された List へ直接書き込む方式。戻ると returnTo の画面を開く。
     */
    static SkillTarget draft(List<String> draft, Screen returnTo) {
        return new SkillTarget() {
            @Override
            public List<String> selection() {
                return draft;
            }

            @Override
            public void set(SkillConfig.Category category, int slot, String id) {
                // The draft list must hold at least seven entries, because index can reach 6 and
                // the passive scan reads 2 to 4.
                int index = indexOf(category, slot);
                // 同じパッシブを二つの枠へ置かせない。
                if (category == SkillConfig.Category.PASSIVE) {
                    // Example: with passives "a", "b", "" at 2 to 4, setting "a" into passive slot
                    // 3 (index 4) blanks index 2 first and then writes index 4, leaving "", "b",
                    // "a".
                    for (int i = 2; i <= 4; i++) {
                        if (i != index && id.equals(draft.get(i))) {
                            draft.set(i, "");
                        }
                    }
                }
                draft.set(index, id);
            }

            @Override
            public void clear(SkillConfig.Category category, int slot) {
                // An empty string marks an empty slot, the same value set uses when moving a
                // duplicate passive.
                draft.set(indexOf(category, slot), "");
            }

            @Override
            public void back() {
                Minecraft.getInstance().setScreen(returnTo);
            }

            @Override
            public String backLabel() {
                return "編集へ戻る";
            }
        };
    }
}
