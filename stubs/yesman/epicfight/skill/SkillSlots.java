// Stand-in for Epic Fight's SkillSlots: one slot per equipped skill so that PvP Loadout runs without the game.
package yesman.epicfight.skill;

public enum SkillSlots implements SkillSlot {
    WEAPON_INNATE(SkillCategories.WEAPON_INNATE),
    DODGE(SkillCategories.DODGE),
    GUARD(SkillCategories.GUARD),
    PASSIVE1(SkillCategories.PASSIVE),
    PASSIVE2(SkillCategories.PASSIVE),
    PASSIVE3(SkillCategories.PASSIVE),
    IDENTITY(SkillCategories.IDENTITY),
    MOVER(SkillCategories.MOVER);

    private final SkillCategory category;

    SkillSlots(SkillCategory category) {
        this.category = category;
    }

    @Override
    public SkillCategory category() {
        return category;
    }
}
