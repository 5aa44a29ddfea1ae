package jp.eldetix;

import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Reports whether a skill container's executor runs on the logical client.
 * Any failure while resolving the executor counts as not client-side.
 */
public final class WomClientGuard {
    private WomClientGuard() {}

    public static boolean isClientSide(SkillContainer container) {
        try {
            // A null executor counts as not client-side, the same as any thrown failure.
            PlayerPatch<?> executor = container.getExecutor();
            return executor != null && executor.isLogicalClient();
        } catch (Throwable ignored) {
            return false;
        }
    }
}
