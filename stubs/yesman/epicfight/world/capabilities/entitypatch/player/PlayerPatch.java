// Stand-in for Epic Fight's PlayerPatch: a player's stamina and skills so that PvP Loadout runs without the game.
package yesman.epicfight.world.capabilities.entitypatch.player;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import yesman.epicfight.registry.EpicFightRegistries;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.skill.CapabilitySkill;

public abstract class PlayerPatch<T extends Player> {
    private final T original;
    private final CapabilitySkill skills = new CapabilitySkill(this);
    private float stamina = 15;

    protected PlayerPatch(T original) {
        this.original = original;
        // Stands in for the held weapon's innate skill.
        skills.getSkillContainerFor(SkillSlots.WEAPON_INNATE)
                .setSkill(EpicFightRegistries.SKILL.get(ResourceLocation.fromNamespaceAndPath("epicfight", "sweeping_edge")));
    }

    public T getOriginal() {
        return original;
    }

    public float getStamina() {
        return stamina;
    }

    /**
     * Fixed at 15 in this stub, whereas Epic Fight reads the player's max stamina attribute, so
     * setStamina always clamps to 0 through 15.
     */
    public float getMaxStamina() {
        return 15;
    }

    public void setStamina(float value) {
        stamina = Math.max(0, Math.min(getMaxStamina(), value));
    }

    public CapabilitySkill getPlayerSkills() {
        return skills;
    }

    public SkillContainer getSkill(SkillSlot slot) {
        return skills.getSkillContainerFor(slot);
    }

    public boolean isLogicalClient() {
        return original.level().isClientSide();
    }
}
