/*
 * Client screen that shows a translated title and a wrapped translated message in a centered
 * panel, with a back button that returns to the parent screen; message lines that would reach the
 * button area are not drawn.
 */
package jp.eldetix;

import jp.eldetix.client.GuiDraw;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class FeatureInfoScreen extends Screen {
    private final Screen parent;
    private final Component message;

    public FeatureInfoScreen(Screen parent, String titleKey, String messageKey) {
        super(Component.translatable(titleKey));
        this.parent = parent;
        this.message = Component.translatable(messageKey);
    }

    private int panelW() { return Math.max(1, Math.min(420, this.width - 16)); }
    private int panelH() { return Math.max(1, Math.min(220, this.height - 16)); }
    private int left() { return (this.width - panelW()) / 2; }
    private int top() { return (this.height - panelH()) / 2; }
    private int backY() { return top() + panelH() - 42; }
    /**
     * Clamped to 60..150 pixels so the button fits narrow panels.
     */
    private int backW() { return Math.max(60, Math.min(150, panelW() - 48)); }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        GuiDraw.panel(g, width, height, left(), top(), panelW(), panelH());
        GuiDraw.header(g, font, left(), top(), panelW(), title.getString(), "", 0xFFA8B2BF);

        // The text starts 66 pixels below the panel top, under the header, and must stop 8 pixels
        // above the back button.
        int y = top() + 66;
        int limit = backY() - 8;
        // The wrap width never drops below 8 pixels.
        for (var line : font.split(message, Math.max(8, panelW() - 48))) {
            // The first line that would cross the limit ends the loop, and the remaining lines are
            // cut off.
            if (y + font.lineHeight > limit) break;
            g.drawString(font, line, left() + 24, y, 0xFFCAD3DC);
            y += font.lineHeight + 2;
        }

        GuiDraw.button(g, font, left() + 24, backY(), backW(), 28, Component.translatable("eldetix.button.back").getString(), true, mx, my);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only a left click inside the back button closes the screen; anything else goes to the
        // default handling.
        if (button == 0 && GuiDraw.in(mx, my, left() + 24, backY(), backW(), 28)) {
            GuiDraw.click();
            onClose();
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }
}
