// Stand-in for Epic Fight's SkillSlot so that PvP Loadout runs without the game.
package yesman.epicfight.skill;

public interface SkillSlot {
    SkillCategory category();
}
