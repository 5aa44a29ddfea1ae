// Stand-in for Minecraft's Screen: a GUI page with its size, font and text fields so that PvP Loadout runs without the game.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    private final List<EditBox> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        widgets.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends EditBox> T addWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    /**
     * Draws nothing, not even the text fields, whereas Minecraft's Screen draws its renderable
     * widgets.
     */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        boolean handled = false;
        // Every text field gets the click, so each updates its focus, whereas Minecraft stops at
        // the first child that handles it.
        for (EditBox widget : widgets) handled |= widget.mouseClicked(mouseX, mouseY, button);
        return handled;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (key == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        for (EditBox widget : widgets) if (widget.keyPressed(key, scanCode, modifiers)) return true;
        return false;
    }

    public boolean charTyped(char c, int modifiers) {
        for (EditBox widget : widgets) if (widget.charTyped(c, modifiers)) return true;
        return false;
    }

    public void tick() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public void removed() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }
}
