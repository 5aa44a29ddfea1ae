// Stand-in for Epic Fight's SkillCategories so that PvP Loadout runs without the game.
package yesman.epicfight.skill;

public enum SkillCategories implements SkillCategory {
    DODGE, GUARD, PASSIVE, IDENTITY, MOVER, WEAPON_INNATE;

    @Override
    public boolean learnable() {
        return this != WEAPON_INNATE;
    }
}
