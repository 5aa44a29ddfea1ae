// Stand-in for Epic Fight's CapabilitySkill: a player's skill containers and learned skills so that PvP Loadout runs without the game.
package yesman.epicfight.world.capabilities.skill;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class CapabilitySkill {
    private final Map<SkillSlots, SkillContainer> containers = new EnumMap<>(SkillSlots.class);
    public final Set<Skill> learned = new LinkedHashSet<>();

    public CapabilitySkill(PlayerPatch<?> executor) {
        for (SkillSlots slot : SkillSlots.values()) containers.put(slot, new SkillContainer(executor, slot));
    }

    public Stream<SkillContainer> listSkillContainers() {
        return containers.values().stream();
    }

    public SkillContainer getSkillContainerFor(SkillSlot slot) {
        return containers.get(slot);
    }

    public void addLearnedSkill(Skill skill) {
        learned.add(skill);
    }
}
