/*
 * Shows a centered menu panel whose seven buttons open other screens, send a loadout command to
 * the server, or close the menu. Six buttons fill a two-column grid and the last one takes a
 * full-width row beneath it. Every position and size is recomputed from the current window width
 * and height on each call. render and mouseClicked use the same geometry helpers, so the drawn
 * buttons and their click areas always match.
 */
package jp.eldetix;

import java.util.List;

import jp.eldetix.client.GuiDraw;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class MainMenuScreen extends Screen {
  /**
   * Pairs the translation key for a button label with the action to run when that button is
   * clicked.
   */
  private record Entry(String labelKey, Runnable action) {}

  /**
   * Order matters: indices 0 to 5 fill the grid left to right, then top to bottom, and isClose
   * treats the final entry as the full-width close button, so a new grid entry must go before it.
   */
  private final List<Entry> entries = List.of(
      new Entry("eldetix.button.loadout", () -> runServerCommand("loadout")),
      new Entry("eldetix.button.duel", () -> Minecraft.getInstance().setScreen(new DuelScreen(this))),
      new Entry("eldetix.button.training", () -> runServerCommand("loadout training")),
      new Entry("eldetix.button.lobby", () -> runServerCommand("loadout lobby")),
      new Entry("eldetix.button.ranking", () -> Minecraft.getInstance()
          .setScreen(new FeatureInfoScreen(this,
              "screen.eldetix.ranking", "eldetix.info.ranking"))),
      new Entry("eldetix.button.record", () -> Minecraft.getInstance()
          .setScreen(new FeatureInfoScreen(this,
              "screen.eldetix.record", "eldetix.info.record"))),
      new Entry("eldetix.button.close", this::onClose));

  /** The close button sits in its own full-width row under a 2-column grid. */
  private int rows() { return (gridCount() + 1) / 2 + 1; }

  public MainMenuScreen() {
    super(Component.translatable("screen.eldetix.main"));
  }

  /**
   * Width is capped at 480 and keeps 8 pixels of margin on each side; max(1, ...) keeps it
   * positive in very small windows.
   */
  private int panelW() { return Math.max(1, Math.min(480, width - 16)); }

  /**
   * Allows 98 pixels of header and padding plus 40 per row; with four rows that is 258, shrunk to
   * the window height minus 16 when the window is smaller.
   */
  private int panelH() { return Math.max(1, Math.min(98 + rows() * 40, height - 16)); }

  private int left() { return (width - panelW()) / 2; }

  private int top() { return (height - panelH()) / 2; }

  private int gap() { return 8; }

  private int gridCount() { return entries.size() - 1; }

  private int bw() { return Math.max(40, (panelW() - 48 - gap()) / 2); }

  /**
   * Example: panelH 258 minus 74, 24 and three 8-pixel gaps leaves 136, divided by 4 rows gives
   * 34, capped to 32; cramped panels never go below 18.
   */
  private int bh() { return Math.max(18, Math.min(32, (panelH() - 74 - 24 - gap() * (rows() - 1)) / rows())); }

  /** The last entry (close) is full-width on its own row. */
  private boolean isClose(int i) { return i == entries.size() - 1; }

  /**
   * Even indices take the left column and odd indices the right; the close button starts at the
   * left inset and spans both columns.
   */
  private int bx(int i) { return isClose(i) ? left() + 24 : left() + 24 + (i % 2) * (bw() + gap()); }

  private int by(int i) {
    // The close row is (6 + 1) / 2 = 3, directly under grid rows 0 to 2; an odd grid count rounds
    // up so the last half-filled row is not overlapped.
    int row = isClose(i) ? (gridCount() + 1) / 2 : i / 2;
    return top() + 74 + row * (bh() + gap());
  }

  private int bwOf(int i) { return isClose(i) ? panelW() - 48 : bw(); }

  /** Run a server command on behalf of this player: close the menu, then send it. */
  private void runServerCommand(String command) {
    Minecraft client = Minecraft.getInstance();
    // With no player present, nothing happens and the menu stays open.
    if (client.player == null) return;
    onClose();
    client.player.connection.sendCommand(command);
  }

  @Override
  public void onClose() {
    Minecraft.getInstance().setScreen(null);
  }

  @Override
  public void render(GuiGraphics g, int mx, int my, float partialTick) {
    UiRenderUtil.clearLingeringPostEffect();
    GuiDraw.panel(g, width, height, left(), top(), panelW(), panelH());
    GuiDraw.header(g, font, left(), top(), panelW(), title.getString(),
        Component.translatable("eldetix.info.key").getString(), 0xFFA8B2BF);
    // Labels are translated on every frame.
    for (int i = 0; i < entries.size(); i++) {
      GuiDraw.button(g, font, bx(i), by(i), bwOf(i), bh(),
          Component.translatable(entries.get(i).labelKey()).getString(), true, mx, my);
    }
  }

  @Override
  public boolean mouseClicked(double mx, double my, int button) {
    // Only the left button triggers entries, and the first button hit runs its action and consumes
    // the click; anything else goes to the default Screen handling.
    if (button == 0) {
      for (int i = 0; i < entries.size(); i++) {
        if (GuiDraw.in(mx, my, bx(i), by(i), bwOf(i), bh())) {
          GuiDraw.click();
          entries.get(i).action().run();
          return true;
        }
      }
    }
    return super.mouseClicked(mx, my, button);
  }
}
