// Stand-in for Minecraft's EditBox: a one-line text field that takes typed characters when focused so that PvP Loadout runs without the game.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox {
    private final Font font;
    private final int x, y, width, height;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private boolean focused;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public String getValue() {
        return value;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isFocused() {
        return focused;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawString(font, value, x + 4, y + (height - 8) / 2, 0xFFE0E0E0);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        focused = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        return focused;
    }

    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Only Backspace is handled, deleting the last character, whereas Minecraft also handles
        // cursor moves, Delete, copy and paste.
        if (!focused || key != GLFW.GLFW_KEY_BACKSPACE) return false;
        if (!value.isEmpty()) setValue(value.substring(0, value.length() - 1));
        return true;
    }

    public boolean charTyped(char c, int modifiers) {
        if (!focused || c < ' ' || c == 127 || c == '\u00a7') return false;
        // Appends at the end, whereas Minecraft's EditBox inserts at the cursor, replacing any
        // selection.
        if (value.length() < maxLength) setValue(value + c);
        return true;
    }
}
