/*
 * Draws the spectator HUD from SpectatorClientState on each call. It shows two side-by-side
 * fighter panels with health, stamina and up to seven gauges, plus a camera-mode label at the top
 * right and a key hint at the bottom left.
 */
package jp.eldetix.client;

import java.util.Locale;

import jp.eldetix.net.LoadoutPayloads;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public final class SpectatorOverlay {
    private SpectatorOverlay() {}

    public static void render(GuiGraphics graphics, int width, int height) {
        LoadoutPayloads.SpectatorStatePayload state = SpectatorClientState.get();
        // Only the first two fighters are drawn; the HUD stays hidden while inactive or with fewer
        // than two.
        if (!state.active() || state.fighters().size() < 2) {
            return;
        }
        LoadoutPayloads.SpectatorFighter fighterA = state.fighters().get(0);
        LoadoutPayloads.SpectatorFighter fighterB = state.fighters().get(1);
        // The panel is capped at 900 pixels and keeps 12 pixels each side. Example: width 400
        // gives panelW 376, left 12, half 179.
        int panelW = Math.min(width - 24, 900);
        int left = (width - panelW) / 2;
        int y = 10;
        int gap = 18;
        int half = (panelW - gap) / 2;
        drawFighter(graphics, fighterA, left, y, half, true);
        drawFighter(graphics, fighterB, left + half + gap, y, half, false);
        // Any camera mode other than "a" or "b" is shown as free camera.
        String mode = switch (state.cameraMode()) {
            case "a" -> "CAM A";
            case "b" -> "CAM B";
            default -> "FREE CAM";
        };
        int tw = Minecraft.getInstance().font.width(mode);
        // Right-aligned 12 pixels from the screen edge by subtracting the text width.
        graphics.drawString(Minecraft.getInstance().font, mode, width - tw - 12, 8, 0xFFFFFFFF, true);
        String help = "F6 Free  F7 A  F8 B  F9 Stop";
        graphics.drawString(Minecraft.getInstance().font, help, 12, height - 18, 0xFFD0D6DC, true);
    }

    private static void drawFighter(GuiGraphics graphics, LoadoutPayloads.SpectatorFighter fighter, int x, int y, int w, boolean left) {
        Font font = Minecraft.getInstance().font;
        // Each panel is a fixed 132 pixels tall, regardless of how many gauge rows it holds.
        graphics.fill(x, y, x + w, y + 132, 0xB010141A);
        String name = fighter.name();
        if (!left) {
            name = "PLAYER B  " + name;
        } else {
            name = "PLAYER A  " + name;
        }
        // Player A text is left-aligned and player B text is right-aligned inside its panel.
        graphics.drawString(font, name, left ? x : x + w - font.width(name), y + 5, 0xFFFFFFFF, true);

        int bx = x + 10;
        int by = y + 22;
        int bw = w - 20;
        drawBar(graphics, bx, by, bw, 8, fighter.health(), fighter.maxHealth());
        String hp = fmt(fighter.health()) + " / " + fmt(fighter.maxHealth());
        graphics.drawString(font, hp, left ? bx : x + w - 10 - font.width(hp), by + 10, 0xFFE8EDF2, true);

        int sy = by + 22;
        drawBar(graphics, bx, sy, bw, 6, fighter.stamina(), fighter.maxStamina());
        graphics.drawString(font, "STAMINA", bx, sy + 8, 0xFFB9C4CF, true);

        int gy = sy + 20;
        int shown = 0;
        for (LoadoutPayloads.SpectatorGauge gauge : fighter.gauges()) {
            // At most seven gauges are drawn; any further ones are skipped.
            if (shown >= 7) break;
            int col = shown % 2;
            int row = shown / 2;
            // Gauges sit in two columns, 17 pixels per row. Example: the seventh gauge (shown 6)
            // lands in column 0, row 3.
            int qx = bx + col * ((bw / 2) + 4);
            int qw = (bw - 4) / 2;
            int qy = gy + row * 17;
            drawBar(graphics, qx, qy, qw, 5, gauge.value(), gauge.max());
            String label = gauge.innate() ? "INNATE " + gauge.label() : gauge.label();
            // Truncation happens after the INNATE prefix is added, so the prefix uses part of the
            // 15 characters.
            if (label.length() > 15) label = label.substring(0, 15);
            graphics.drawString(font, label, qx, qy + 6, 0xFFC8D0D8, true);
            shown++;
        }
    }

    private static void drawBar(GuiGraphics graphics, int x, int y, int w, int h, float value, float max) {
        graphics.fill(x, y, x + w, y + h, 0xFF303840);
        // The fill is clamped to 0..w, and a max of zero or below draws an empty bar. Example: w
        // 100, value 30, max 40 gives 75.
        int fill = max <= 0f ? 0 : Math.max(0, Math.min(w, Math.round(w * (value / max))));
        graphics.fill(x, y, x + fill, y + h, 0xFFE0E7EE);
    }

    private static String fmt(float value) {
        // Rounds to a whole number, and Locale.ROOT keeps the digits the same under any default
        // locale.
        return String.format(Locale.ROOT, "%.0f", value);
    }
}
