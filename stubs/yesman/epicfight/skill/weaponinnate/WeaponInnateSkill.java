// Stand-in for Epic Fight's WeaponInnateSkill: a weapon's charged skill so that PvP Loadout runs without the game.
package yesman.epicfight.skill.weaponinnate;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillCategories;

public class WeaponInnateSkill extends Skill {
    public WeaponInnateSkill(ResourceLocation id, int maxStack) {
        super(id, SkillCategories.WEAPON_INNATE, Resource.WEAPON_CHARGE, maxStack);
    }
}
