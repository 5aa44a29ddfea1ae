/*
 * Shared colours and drawing helpers for the loadout screens, plus a lazily built index of Epic
 * Fight skills keyed by registry name. skill, skillName and skillsOf all read through index, which
 * fills the map from EpicFightRegistries.SKILL on first use. skillsOf also drops ids in
 * ClientState's excluded list. send forwards screen actions to the server as an ActionPayload. The
 * draw helpers share the in hit test for hover state.
 */
package jp.eldetix.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.eldetix.SkillConfig;
import jp.eldetix.net.LoadoutPayloads;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.neoforge.network.PacketDistributor;

import yesman.epicfight.registry.EpicFightRegistries;
import yesman.epicfight.skill.Skill;

/** 各GUIが共同利用するクライアント共通の描画プリミティブ。 */
public final class GuiDraw {
    public static final String VERSION = "v1.6.0";
    public static final int BG = 0xff080b10;
    public static final int PANEL = 0xff10161d;
    public static final int CARD = 0xff1a222c;
    public static final int CARD_HOVER = 0xff293746;
    public static final int CARD_SELECTED = 0xff304b63;
    public static final int ACCENT = 0xff83aaca;
    public static final int TEXT = 0xffffffff;
    public static final int TEXT_SUB = 0xff9ea8b4;
    public static final int TEXT_DIM = 0xff6f7b88;

    private static Map<String, Skill> byId;

    private GuiDraw() {}

    public static void send(String type, String arg, int num) {
        PacketDistributor.sendToServer(new LoadoutPayloads.ActionPayload(type, arg, num));
    }

    private static Map<String, Skill> index() {
        // An empty result is not cached, so a lookup made before the registry has entries is
        // retried on the next call.
        if (byId == null || byId.isEmpty()) {
            Map<String, Skill> map = new HashMap<>();
            for (Skill skill : EpicFightRegistries.SKILL) {
                // Null entries, Skill.EMPTY and skills without a registry name are left out of the
                // index.
                if (skill != null && skill != Skill.EMPTY && skill.getRegistryName() != null) {
                    map.put(skill.getRegistryName().toString(), skill);
                }
            }
            byId = map;
        }
        return byId;
    }

    public static Skill skill(String id) {
        // A null or blank id returns null without building the index.
        return id == null || id.isBlank() ? null : index().get(id);
    }

    public static String skillName(String id) {
        if (id == null || id.isBlank()) return "";
        Skill skill = skill(id);
        // Falls back to the raw id when the skill is unknown, its display name is blank, or
        // reading the name throws, so the result is never null.
        if (skill == null) return id;
        try {
            String name = skill.getDisplayName().getString();
            return name == null || name.isBlank() ? id : name;
        } catch (Throwable ignored) {
            return id;
        }
    }

    public static List<Skill> skillsOf(SkillConfig.Category category) {
        List<Skill> result = new ArrayList<>();
        List<String> hidden = ClientState.get().excluded();
        for (Skill skill : index().values()) {
            // Exclusion matches on the full registry name string, the same key the index uses.
            if (category.matches(skill.getCategory()) && !hidden.contains(skill.getRegistryName().toString())) {
                result.add(skill);
            }
        }
        // Sorting by registry name gives a fixed order, since the HashMap values come back in no
        // defined order.
        result.sort(Comparator.comparing(s -> s.getRegistryName().toString()));
        return result;
    }

    public static boolean in(double mx, double my, int x, int y, int w, int h) {
        // The rectangle is half-open: with x=10 and w=5, mouse x 10 through 14.99 hits and 15
        // misses.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    public static void panel(GuiGraphics g, int width, int height, int x, int y, int w, int h) {
        // 外周を暗くしてMinecraft標準の盤面からOverlayを分離する。
        g.fill(0, 0, width, height, BG);
        g.fill(x, y, x + w, y + h, PANEL);
        g.fill(x + 1, y + 1, x + w - 1, y + 3, 0xff3a5268);
        g.fill(x + 1, y + h - 3, x + w - 1, y + h - 1, BG);
    }

    public static void button(GuiGraphics g, Font font, int x, int y, int w, int h,
                              String text, boolean enabled, int mx, int my) {
        boolean hovered = enabled && in(mx, my, x, y, w, h);
        // A disabled button never shows hover, whatever the mouse position.
        int fill = !enabled ? 0xff171c22 : hovered ? 0xff33485b : 0xff232d37;
        g.fill(x, y, x + w, y + h, fill);
        g.fill(x, y, x + w, y + 2, hovered ? 0xff83a8c8 : 0xff465562);
        // Text is cut to the width less 6 px of padding (at least 1), then centred on the cut
        // text's own width.
        String shown = font.plainSubstrByWidth(text, Math.max(1, w - 6));
        g.drawString(font, shown, x + (w - font.width(shown)) / 2,
                y + (h - font.lineHeight) / 2 + 1, enabled ? TEXT : 0xff646d78, false);
    }

    public static void icon(GuiGraphics g, Skill skill, int x, int y, int size) {
        ResourceLocation texture = skill == null ? null : skill.getSkillTexture();
        if (texture == null) {
            g.fill(x, y, x + size, y + size, 0xff2a3038);
            return;
        }
        // Textures in the epicfight namespace are treated as 32x32 sources and all others as
        // 128x128, and the whole source is scaled into size.
        int source = "epicfight".equals(texture.getNamespace()) ? 32 : 128;
        try {
            g.blit(texture, x, y, size, size, 0.0F, 0.0F, source, source, source, source);
        } catch (Exception ignored) {
            g.fill(x, y, x + size, y + size, 0xff2a3038);
        }
    }

    public static Component text(String s) { return Component.literal(s); }

    public static void click() {
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1));
    }

    /** 全画面共通のヘッダ。タイトル、版数、説明文を左右に安定配置する。 */
    public static void header(GuiGraphics g, Font font, int left, int top, int pw,
                              String title, String subtitle, int subtitleColor) {
        g.drawString(font, title, left + 24, top + 18, TEXT);
        // The version sits 58 px in from the panel's right edge, and the subtitle is cut to the
        // panel width less 100 px.
        g.drawString(font, VERSION, left + pw - 58, top + 18, 0xff718090);
        g.drawString(font, font.plainSubstrByWidth(subtitle, Math.max(1, pw - 100)),
                left + 24, top + 38, subtitleColor);
    }
}
