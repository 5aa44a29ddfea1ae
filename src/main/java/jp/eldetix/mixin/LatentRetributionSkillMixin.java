/*
 * Cancels the LatentRetributionSkill StartActionEvent lambda before its body runs whenever
 * WomClientGuard.isClientSide returns true for its container; otherwise the lambda runs unchanged.
 */
package jp.eldetix.mixin;

import jp.eldetix.WomClientGuard;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.api.event.types.animation.StartActionEvent;
import yesman.epicfight.skill.SkillContainer;

/**
 * クライアント側では WOM の StartActionEvent コールバックを実行しない。
 * 対象は lambda の連番で指定しているため、見つからなくても失敗しないよう {@code require = 0}。
 */
@Pseudo
@Mixin(targets = "reascer.wom.skill.passive.LatentRetributionSkill")
public abstract class LatentRetributionSkillMixin {

    /**
     * Injecting at HEAD means nothing in the lambda runs once cancelled, and remap = false uses
     * the target method name exactly as written.
     */
    @Inject(method = "lambda$onInitiate$2(Lyesman/epicfight/skill/SkillContainer;Lyesman/epicfight/api/event/types/animation/StartActionEvent;)V", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void eldetix$skipOnClient(SkillContainer container, StartActionEvent event, CallbackInfo ci) {
        if (WomClientGuard.isClientSide(container)) {
            ci.cancel();
        }
    }
}
