// Stand-in for Epic Fight's SkillCategory so that PvP Loadout runs without the game.
package yesman.epicfight.skill;

public interface SkillCategory {
    boolean learnable();
}
