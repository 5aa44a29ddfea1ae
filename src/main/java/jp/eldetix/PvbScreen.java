/*
 * Client screen that draws a scrollable list of bosses from ClientBosses, with an item icon or
 * initial letter per row, a status line and a Fight or Join button, plus a Back button that
 * returns to the parent screen. Every layout rectangle is worked out on demand from the current
 * width and height by small helper methods, so render, mouseClicked and mouseScrolled all use the
 * same geometry without storing it. The scroll offset is the only layout state, and it is clamped
 * on each frame and on each wheel step. Clicking a joinable row runs the pvb start command for
 * that boss id and closes the screen, while tick sends a state request every 40 ticks as long as
 * the screen is open.
 */
package jp.eldetix;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import jp.eldetix.client.ClientBosses;
import jp.eldetix.client.GuiDraw;
import jp.eldetix.net.LoadoutPayloads;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Lists the bosses; clicking a row sends "/pvb start &lt;id&gt;" and closes the screen. */
public final class PvbScreen extends Screen {
    /**
     * Height of one boss row in pixels. Rows are placed ROW_H + 4 apart, so each row takes 40
     * pixels of scroll distance.
     */
    private static final int ROW_H = 36;

    private final Screen parent;
    /**
     * Pixel offset of the list contents, kept between 0 and maxScroll().
     */
    private int scroll;
    /**
     * Ticks counted since the last periodic state request; reset to zero when it reaches 40.
     */
    private int refreshTicks;

    public PvbScreen(Screen parent) {
        super(Component.translatable("screen.eldetix.pvb"));
        this.parent = parent;
    }

    /** Asks the server for the current state when the screen opens. */
    @Override
    protected void init() {
        GuiDraw.send("request_state", "", 1);
    }

    @Override
    public void tick() {
        super.tick();
        // Because of the pre-increment, the first periodic request goes out on the 40th tick after
        // opening and then every 40 ticks, about two seconds at the normal 20 ticks per second.
        if (++refreshTicks >= 40) {
            refreshTicks = 0;
            GuiDraw.send("request_pvb_state", "", 0);
        }
    }

    private LoadoutPayloads.BossListPayload data() {
        return ClientBosses.get();
    }

    private List<LoadoutPayloads.BossInfo> bosses() {
        return data().bosses();
    }

    // ── Layout ──────────────────────────────────────────────────────────────

    private int panelW() {
        // Window width minus an 8-pixel margin on each side, capped at 480 and never below 1; for
        // example, a 400-wide window gives 384.
        return Math.max(1, Math.min(480, width - 16));
    }

    private int panelH() {
        return Math.max(1, Math.min(360, height - 16));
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
        // The list starts 78 pixels below the panel top, which leaves room for the header and for
        // the help line drawn at top + 48.
        return top() + 78;
    }

    private int listW() {
        return Math.max(40, panelW() - 48);
    }

    private int listH() {
        // Height left after the 78-pixel top area and the 56 pixels kept at the bottom for the
        // Back button, never below 36; for example, panelH 360 gives 226.
        return Math.max(36, panelH() - 78 - 56);
    }

    private int maxScroll() {
        // Total content height minus visible height. With listH 226, eight bosses give 320 pixels
        // of content and 94 pixels of scroll, while five bosses (200 pixels) give 0.
        return Math.max(0, bosses().size() * (ROW_H + 4) - listH());
    }

    private int fightW() {
        // A quarter of the list width, clamped to 48..100; for example, listW 432 gives 108, which
        // is capped to 100.
        return Math.max(48, Math.min(100, listW() / 4));
    }

    private int backY() {
        // Top of the Back button, 42 pixels above the panel bottom, so its 28-pixel height fits
        // inside the 56-pixel bottom band.
        return top() + panelH() - 42;
    }

    private int backW() {
        return Math.max(60, Math.min(150, panelW() - 48));
    }

    // ── Interactions ──────────────────────────────────────────────────────────

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    // ── Rendering ─────────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        final int panelW = panelW();
        final int panelH = panelH();
        final int left = left();
        final int top = top();
        GuiDraw.panel(g, width, height, left, top, panelW, panelH);
        GuiDraw.header(g, font, left, top, panelW,
                title.getString(), Component.translatable("eldetix.info.pvb").getString(), 0xFFA8B2BF);
        g.drawString(font, Component.translatable("eldetix.pvb.help").getString(),
                left + 24, top + 48, 0xFF6F7B88, false);

        final int x = listX();
        final int y = listY();
        final int w = listW();
        final int h = listH();
        final List<LoadoutPayloads.BossInfo> list = bosses();
        // The scroll is clamped again on each frame because the boss list may have changed size
        // since the offset was last set, which changes maxScroll.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
        if (data().enabled() && !list.isEmpty()) {
            // The scissor clips rows that are only partly inside the list area.
            g.enableScissor(x, y, x + w, y + h);
            for (int i = 0; i < list.size(); i++) {
                final int ry = y + i * (ROW_H + 4) - scroll;
                // Skips rows that lie fully above or below the visible area; for example, with
                // y=100 a row at ry=60 ends at 96 and is not drawn.
                if (ry + ROW_H < y || ry > y + h) continue;
                final LoadoutPayloads.BossInfo boss = list.get(i);
                // Hover also requires the cursor to be inside the list area, so the clipped part
                // of a row outside the scissor does not light up.
                final boolean hover = GuiDraw.in(mx, my, x, ry, w, ROW_H) && GuiDraw.in(mx, my, x, y, w, h);
                g.fill(x, ry, x + w, ry + ROW_H, hover ? 0xFF293746 : 0xFF1A222C);
                g.fill(x, ry, x + w, ry + 2, hover ? 0xFF617B93 : 0xFF303A45);
                // Eye item (the boss summon item) as the row icon, by boss area.
                final String eyeId = eyeForStructure(boss.structure());
                // If any of three checks fails (no mapping, an id that cannot be parsed, or an
                // item that is not registered), drewEye stays false and the letter placeholder is
                // drawn instead.
                boolean drewEye = false;
                if (eyeId != null) {
                    final ResourceLocation rl = ResourceLocation.tryParse(eyeId);
                    if (rl != null) {
                        final Optional<Item> opt = BuiltInRegistries.ITEM.getOptional(rl);
                        if (opt.isPresent()) {
                            g.renderItem(new ItemStack(opt.get()), x + 12, ry + 10);
                            drewEye = true;
                        }
                    }
                }
                if (!drewEye) {
                    g.fill(x + 8, ry + 6, x + 32, ry + 30, 0xFF465562);
                    g.fill(x + 9, ry + 7, x + 31, ry + 29, 0xFF10161D);
                    // The placeholder shows the first character of the name in upper case, or ?
                    // for an empty name, centred on x + 20, the middle of the 24-pixel box.
                    final String initial = boss.name().isEmpty() ? "?" : boss.name().substring(0, 1).toUpperCase();
                    g.drawString(font, initial, x + 20 - font.width(initial) / 2, ry + 14, 0xFF83AACA, false);
                }
                // Text width leaves room for the 40-pixel icon column on the left and for the
                // button plus a margin on the right.
                final int textW = Math.max(1, w - fightW() - 52);
                g.drawString(font, font.plainSubstrByWidth(boss.name(), textW), x + 40, ry + 8, 0xFFFFFFFF, false);
                final String status = boss.active()
                        ? Component.translatable("eldetix.pvb.active",
                                boss.participants(), boss.maxPlayers()).getString()
                        : boss.coOpEnabled()
                                ? Component.translatable("eldetix.pvb.coop", boss.maxPlayers()).getString()
                                : Component.translatable("eldetix.pvb.solo_only").getString();
                g.drawString(font, font.plainSubstrByWidth(status, textW),
                        x + 40, ry + 20, boss.active() ? 0xFF7FC7A2 : 0xFF6F7B88, false);
                final String action = boss.active()
                        ? Component.translatable("eldetix.button.join").getString()
                        : Component.translatable("eldetix.button.fight").getString();
                // The button is enabled for any idle boss, and for an active boss only when co-op
                // is on and a slot is free. mouseClicked checks the same rule again.
                final boolean canJoin = !boss.active()
                        || (boss.coOpEnabled() && boss.participants() < boss.maxPlayers());
                GuiDraw.button(g, font, x + w - fightW() - 4, ry + 4, fightW(), 28, action, canJoin, mx, my);
            }
            g.disableScissor();
            if (maxScroll() > 0) {
                final int barX = x + w - 3;
                g.fill(barX, y, barX + 3, y + h, 0xFF232D37);
                // Thumb size follows the ratio of visible to total height, with a minimum of 8
                // pixels; for example, h=226 and maxScroll=94 give 226*226/320 = 159.
                final int thumbH = Math.max(8, h * h / (h + maxScroll()));
                // The thumb moves linearly with scroll; at scroll 94 in the example above it sits
                // at y + 67, flush with the bottom.
                final int thumbY = y + (h - thumbH) * scroll / maxScroll();
                g.fill(barX, thumbY, barX + 3, thumbY + thumbH, 0xFF83AACA);
            }
        } else {
            // When both apply, the disabled message takes precedence over the empty-list message.
            final String key = !data().enabled() ? "eldetix.pvb.disabled" : "eldetix.pvb.empty";
            g.drawWordWrap(font, Component.translatable(key), x, y + 4, w, 0xFF6F7B88);
        }
        GuiDraw.button(g, font, left + 24, backY(), backW(), 28,
                Component.translatable("eldetix.button.back").getString(), true, mx, my);
    }

    /**
     * The boss summon eye item id for a Cataclysm structure id (also accepted as a tag "#cataclysm:x"),
     * used as the boss list-row icon; null for an unknown id.
     */
    private static String eyeForStructure(String raw) {
        if (raw == null) return null;
        // Case and surrounding spaces are ignored and one leading # is removed, so " #NS:Path "
        // and "ns:path" reach the same case.
        String id = raw.trim().toLowerCase(Locale.ROOT);
        if (id.startsWith("#")) id = id.substring(1);
        return switch (id) {
            case "cataclysm:ancient_factory" -> "cataclysm:mech_eye";
            case "cataclysm:burning_arena" -> "cataclysm:flame_eye";
            case "cataclysm:ruined_citadel" -> "cataclysm:void_eye";
            case "cataclysm:soul_black_smith" -> "cataclysm:monstrous_eye";
            case "cataclysm:sunken_city" -> "cataclysm:abyss_eye";
            case "cataclysm:cursed_pyramid" -> "cataclysm:desert_eye";
            case "cataclysm:frosted_prison" -> "cataclysm:cursed_eye";
            case "cataclysm:acropolis" -> "cataclysm:storm_eye";
            // An unknown area gives null, so the row falls back to the letter placeholder.
            default -> null;
        };
    }

    // ── Input ─────────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only the left button is handled here; other buttons go straight to the default handling.
        if (button != 0) return super.mouseClicked(mx, my, button);
        // The Back button is checked before the list, using the same rectangle that render draws.
        if (GuiDraw.in(mx, my, left() + 24, backY(), backW(), 28)) {
            GuiDraw.click();
            onClose();
            return true;
        }
        final int x = listX();
        final int y = listY();
        final int w = listW();
        final int h = listH();
        // List clicks are accepted only when data is enabled and the click falls inside the
        // visible list area, so rows scrolled out of view cannot be picked.
        if (data().enabled() && GuiDraw.in(mx, my, x, y, w, h)) {
            final List<LoadoutPayloads.BossInfo> list = bosses();
            for (int i = 0; i < list.size(); i++) {
                // Same row position formula as render, so with the same scroll each clicked row
                // lines up with the drawn row.
                final int ry = y + i * (ROW_H + 4) - scroll;
                if (GuiDraw.in(mx, my, x, ry, w, ROW_H)) {
                    // Matches canJoin in render: a click on an active boss that is solo-only or
                    // full is consumed with no sound and no command.
                    if (list.get(i).active()
                            && (!list.get(i).coOpEnabled()
                                    || list.get(i).participants() >= list.get(i).maxPlayers())) {
                        return true; // already running and not joinable
                    }
                    GuiDraw.click();
                    // With no player, nothing is sent and the screen stays open, but the click is
                    // still consumed.
                    if (minecraft.player != null) {
                        minecraft.player.connection.sendCommand("pvb start " + list.get(i).id());
                        minecraft.setScreen(null);
                    }
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Wheel input is taken only when the list overflows and the cursor is over it.
        if (maxScroll() > 0 && GuiDraw.in(mx, my, listX(), listY(), listW(), listH())) {
            // Only the sign of sy is used, so each notch moves 18 pixels; positive sy scrolls
            // toward the top, and the result is clamped to 0..maxScroll.
            scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(sy) * 18));
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }
}
