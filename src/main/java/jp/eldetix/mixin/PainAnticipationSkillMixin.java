/*
 * Cancels the PainAnticipationSkill StartActionEvent lambda at its start whenever
 * WomClientGuard.isClientSide returns true for the container passed in; in every other case the
 * lambda runs as normal.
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
 * lambda の連番は不安定なので {@code require = 0}。
 */
@Pseudo
@Mixin(targets = "reascer.wom.skill.passive.PainAnticipationSkill")
public abstract class PainAnticipationSkillMixin {

    @Inject(method = "lambda$onInitiate$1(Lyesman/epicfight/skill/SkillContainer;Lyesman/epicfight/api/event/types/animation/StartActionEvent;)V", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void eldetix$skipOnClient(SkillContainer container, StartActionEvent event, CallbackInfo ci) {
        if (WomClientGuard.isClientSide(container)) {
            ci.cancel();
        }
    }
}
