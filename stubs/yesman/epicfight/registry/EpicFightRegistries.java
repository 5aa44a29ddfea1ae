// Stand-in for Epic Fight's EpicFightRegistries: the skill registry with Epic Fight's base skills so that PvP Loadout runs without the game.
package yesman.epicfight.registry;

import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.Skill.Resource;
import yesman.epicfight.skill.SkillCategories;
import yesman.epicfight.skill.weaponinnate.WeaponInnateSkill;

import static yesman.epicfight.skill.SkillCategories.*;

/**
 * Registers fourteen skills of one stack and a three-stack weapon innate skill when the class
 * loads, whereas Epic Fight's skills carry animations and behaviour beyond an id, category and
 * resource.
 */
public final class EpicFightRegistries {
    public static final MappedRegistry<Skill> SKILL = new MappedRegistry<>();

    static {
        add("roll", DODGE, Resource.STAMINA);
        add("step", DODGE, Resource.STAMINA);
        add("guard", GUARD, Resource.NONE);
        add("parrying", GUARD, Resource.NONE);
        add("impact_guard", GUARD, Resource.NONE);
        add("berserker", PASSIVE, Resource.NONE);
        add("stamina_pillager", PASSIVE, Resource.NONE);
        add("swordmaster", PASSIVE, Resource.NONE);
        add("technician", PASSIVE, Resource.NONE);
        add("emergency_escape", PASSIVE, Resource.COOLDOWN);
        add("meteor_slam", IDENTITY, Resource.COOLDOWN);
        add("revelation", IDENTITY, Resource.COOLDOWN);
        add("demolition_leap", MOVER, Resource.COOLDOWN);
        add("phantom_ascent", MOVER, Resource.NONE);
        ResourceLocation sweep = id("sweeping_edge");
        SKILL.register(sweep, new WeaponInnateSkill(sweep, 3));
    }

    private EpicFightRegistries() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("epicfight", path);
    }

    private static void add(String path, SkillCategories category, Resource resource) {
        ResourceLocation id = id(path);
        SKILL.register(id, new Skill(id, category, resource, 1));
    }
}
