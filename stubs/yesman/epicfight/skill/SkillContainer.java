// Stand-in for Epic Fight's SkillContainer: one slot's skill, stacks and resource so that PvP Loadout runs without the game.
package yesman.epicfight.skill;

import yesman.epicfight.network.server.SPSkillSyncPacket;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class SkillContainer {
    private final PlayerPatch<?> executor;
    private final SkillSlot slot;
    private Skill skill;
    int stack;
    private float resource;
    private float maxResource;

    public SkillContainer(PlayerPatch<?> executor, SkillSlot slot) {
        this.executor = executor;
        this.slot = slot;
    }

    public PlayerPatch<?> getExecutor() {
        return executor;
    }

    public Skill getSkill() {
        return skill;
    }

    public boolean hasSkill() {
        return skill != null;
    }

    // A skill of another category does not fit the slot; null or EMPTY clears it.
    public boolean setSkill(Skill newSkill) {
        if (newSkill == Skill.EMPTY) newSkill = null;
        if (newSkill != null && newSkill.getCategory() != slot.category()) return false;
        skill = newSkill;
        stack = 0;
        resource = 0;
        // The max resource is a fixed value per resource type here (a roll gets 4, a guard 0),
        // unlike Epic Fight, where each skill sets its own.
        maxResource = newSkill == null ? 0 : newSkill.getResourceType().cost;
        return true;
    }

    public int getStack() {
        return stack;
    }

    public float getResource() {
        return resource;
    }

    public float getMaxResource() {
        return maxResource;
    }

    public SPSkillSyncPacket createSyncPacketToLocalPlayer() {
        return syncPacket(false);
    }

    public SPSkillSyncPacket createSyncPacketToRemotePlayer() {
        return syncPacket(true);
    }

    private SPSkillSyncPacket syncPacket(boolean remote) {
        return new SPSkillSyncPacket(executor.getOriginal().getUUID(), slot, skill == null ? null : skill.getRegistryName(), stack, resource, remote);
    }
}
