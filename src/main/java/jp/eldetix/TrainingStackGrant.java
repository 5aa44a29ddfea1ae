/*
 * Adds one Weapon Innate stack to a server player standing in the configured training area, and
 * otherwise returns with nothing changed. In order, it requires that neither DuelManager nor
 * PvbManager reports the player busy and that the player is in the training_dimension level. The
 * player must also be within 48 blocks of (training_x, training_y, training_z) and have a
 * WeaponInnateSkill in that slot. The raised count never exceeds the skill's max stack and is
 * applied through setStackSynchronize.
 */
package jp.eldetix;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.skill.weaponinnate.WeaponInnateSkill;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/** Server-side grant of one Weapon Innate stack for the configured training area. */
public final class TrainingStackGrant {
    private TrainingStackGrant() {}

    public static void grant(ServerPlayer player) {
        if (DuelManager.isBusy(player) || PvbManager.isBusy(player)) return;

        // tryParse yields null for a malformed id, which the next line rejects.
        ResourceLocation dimension = ResourceLocation.tryParse(DuelConfig.string("training_dimension"));
        if (dimension == null || !player.level().dimension().location().equals(dimension)) return;

        double dx = player.getX() - DuelConfig.number("training_x");
        double dy = player.getY() - DuelConfig.number("training_y");
        double dz = player.getZ() - DuelConfig.number("training_z");
        // Compares squared distances to skip a square root: an offset of (30, 0, 40) gives 2500,
        // above 2304, so 50 blocks away is rejected.
        if (dx * dx + dy * dy + dz * dz > 48.0D * 48.0D) return;

        ServerPlayerPatch patch = EpicFightCapabilities.getServerPlayerPatch(player);
        if (patch == null) return;
        SkillContainer container = patch.getSkill(SkillSlots.WEAPON_INNATE);
        if (container == null || !container.hasSkill() || !(container.getSkill() instanceof WeaponInnateSkill skill)) return;

        int maxStacks = skill.getMaxStack();
        if (maxStacks <= 0) return;
        // A negative stored stack counts as zero.
        int current = Math.max(0, container.getStack());
        if (current >= maxStacks) return;
        skill.setStackSynchronize(container, Math.min(maxStacks, current + 1));
    }
}
