// Stand-in for Epic Fight's skill container sync packet so that PvP Loadout runs without the game.
package yesman.epicfight.network.server;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.skill.SkillSlot;

public record SPSkillSyncPacket(UUID player, SkillSlot slot, ResourceLocation skill, int stack, float resource, boolean remote) {
}
