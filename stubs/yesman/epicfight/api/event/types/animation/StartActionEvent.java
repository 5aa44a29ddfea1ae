// Stand-in for Epic Fight's StartActionEvent (a skill event parameter) so that PvP Loadout runs without the game.
package yesman.epicfight.api.event.types.animation;

public class StartActionEvent {
}
