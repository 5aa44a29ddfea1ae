// Stand-in for Minecraft's GuiGraphics: records the texts, items and textures drawn so that PvP Loadout runs without the game.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    // One thing drawn, in screen coordinates; kind is "text", "item" or "texture".
    public record Drawn(String kind, String text, int x, int y, int w, int h) {
    }

    public final List<Drawn> drawn = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public PoseStack pose() {
        return pose;
    }

    // A draw whose centre lies outside the active scissor is not visible and is dropped.
    private void record(String kind, String text, int x, int y, int w, int h) {
        int[] r = pose.apply(x, y, w, h);
        int[] s = scissors.peek();
        int cx = r[0] + r[2] / 2, cy = r[1] + r[3] / 2;
        // Drops the whole draw by its centre point, whereas Minecraft clips each pixel to the
        // scissor rectangle.
        if (s != null && (cx < s[0] || cx >= s[2] || cy < s[1] || cy >= s[3])) return;
        drawn.add(new Drawn(kind, text, r[0], r[1], r[2], r[3]));
    }

    /**
     * Draws and records nothing, whereas Minecraft fills the rectangle with the colour.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    /**
     * The colour and shadow are ignored, and only the text and its box are recorded.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        record("text", text, x, y, font.width(text), font.lineHeight);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text.text(), x, y, color, true);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int color) {
        for (FormattedCharSequence line : font.split(text, lineWidth)) {
            drawString(font, line.text(), x, y, color, false);
            y += font.lineHeight;
        }
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] r = pose.apply(x1, y1, x2 - x1, y2 - y1);
        int[] s = {r[0], r[1], r[0] + r[2], r[1] + r[3]};
        int[] outer = scissors.peek();
        if (outer != null) s = new int[] {Math.max(s[0], outer[0]), Math.max(s[1], outer[1]),
                Math.min(s[2], outer[2]), Math.min(s[3], outer[3])};
        scissors.push(s);
    }

    public void disableScissor() {
        scissors.pop();
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) record("item", stack.getHoverName().getString(), x, y, 16, 16);
    }

    public void renderFakeItem(ItemStack stack, int x, int y) {
        renderItem(stack, x, y);
    }

    /**
     * Ignores the texture region and sizes, recording only the path and the drawn rectangle.
     */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        record("texture", texture.getPath(), x, y, width, height);
    }
}
