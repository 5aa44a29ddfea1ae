/*
 * Changes SkillDataManager.setDataSync on the logical client. For players other than the local
 * player it stores the value with setData and cancels, so the normal sync path never runs.
 * Server-side calls, a null executor and the local player all fall through to the original method.
 */
package jp.eldetix.mixin;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillDataKey;
import yesman.epicfight.skill.SkillDataManager;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

@Mixin(SkillDataManager.class)
public abstract class SkillDataManagerMixin {

    @Shadow
    private SkillContainer container;

    @Inject(method = "setDataSync", at = @At("HEAD"), cancellable = true)
    private <T> void eldetix$skipRemoteClientSync(DeferredHolder<SkillDataKey<?>, ? extends SkillDataKey<T>> key, T value, CallbackInfo ci) {
        // The double cast is needed because the mixin class is not typed as SkillDataManager at
        // compile time.
        SkillDataManager self = (SkillDataManager) (Object) this;
        PlayerPatch<?> executor = container.getExecutor();
        if (executor == null || !executor.isLogicalClient()) {
            return;
        }

        Entity original = executor.getOriginal();
        // The local player keeps the normal path, so its values are still synced.
        if (original instanceof LocalPlayer) {
            return;
        } else {
            // Other players on the client only get the value locally; no sync is sent.
            self.setData(key, value);
        }
        // Only the remote-player branch reaches this cancel, since the other branches return
        // earlier.
        ci.cancel();
    }
}
