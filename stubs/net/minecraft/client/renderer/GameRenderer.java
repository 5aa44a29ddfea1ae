// Stand-in for Minecraft's GameRenderer: there is no world rendering (and no post effect) so that PvP Loadout runs without the game.
package net.minecraft.client.renderer;

public class GameRenderer {
}
