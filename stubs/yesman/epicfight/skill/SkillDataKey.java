// Stand-in for Epic Fight's SkillDataKey (a typed key of skill data) so that PvP Loadout runs without the game.
package yesman.epicfight.skill;

public class SkillDataKey<T> {
}
