/*
 * Wires fist handling into the player's attack animation calls. The adjustment modifier built in
 * createAttackAdjustment becomes a FistAimModifier, which CombatAttackStackMixin later detects to
 * choose the mirror modifier. When playAttackAnimation sets the speed modifier, a
 * FistAttackSpeedModifier playing a fist animation is started with startPunch instead of gear
 * speed, and CombatAnimations is notified once the animation has started and when it is stopped.
 */
package com.cytara.mixin.client;

import com.cytara.client.CombatAnimations;
import com.cytara.client.FistAimModifier;
import com.cytara.client.FistAttackSpeedModifier;

import dev.kosmx.playerAnim.api.layered.modifier.AdjustmentModifier;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import net.bettercombat.client.animation.modifier.TransmissionSpeedModifier;
import net.bettercombat.logic.AnimatedHand;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks fist attacks into Better Combat's attack animation pipeline.
 */
@Mixin(value = AbstractClientPlayer.class, priority = 1100)
abstract class CombatAttackAnimationMixin {
    @Redirect(
        method = "createAttackAdjustment",
        at = @At(value = "NEW", remap = false, target = "(Ljava/util/function/Function;)Ldev/kosmx/playerAnim/api/layered/modifier/AdjustmentModifier;"),
        remap = false)
    private AdjustmentModifier cytara$aimFistClips(
            Function<String,
            Optional<AdjustmentModifier.PartModifier>> original) {
        // The original part-modifier function is kept, so when no fist attack is active
        // FistAimModifier defers to its superclass.
        return new FistAimModifier((AbstractClientPlayer) (Object) this, original);
    }

    /** Retimes fist attacks around their contact tick. */
    @Redirect(
        method = "playAttackAnimation",
        at = @At(value = "INVOKE", remap = false, target = "Lnet/bettercombat/client/animation/modifier/TransmissionSpeedModifier;set(FLjava/util/List;)V"),
        remap = false)
    private void cytara$syncFistContact(
            TransmissionSpeedModifier modifier,
            float initialSpeed,
            List<TransmissionSpeedModifier.Gear> gears,
            String id,
            AnimatedHand hand,
            float duration,
            float upswing) {
        // Both tests are needed: the modifier is only a FistAttackSpeedModifier when
        // CombatAttackStackMixin replaced it, and non-fist animation ids must keep gear timing.
        if (modifier instanceof FistAttackSpeedModifier fists && CombatAnimations.isFistAnimation(id)) {
            AbstractClientPlayer player = (AbstractClientPlayer) (Object) this;
            // Only the local player is passed, since startPunch follows contact ticks just for
            // that player; other players get null and advance on elapsed ticks alone.
            fists.startPunch(duration, upswing, gears,
                player instanceof LocalPlayer local ? local : null);
        } else {
            // Calling the original set also clears any earlier punch state, because
            // FistAttackSpeedModifier overrides set to reset it.
            modifier.set(initialSpeed, gears);
        }
    }

    @Inject(
        method = "playAttackAnimation", at = @At("RETURN"), remap = false)
    private void cytara$attackStarted(
            String id, AnimatedHand hand, float duration,
            float upswing, CallbackInfo ci) {
        // Runs at RETURN, after the animation has been set up, passing whether the off hand
        // attacks and the attack duration.
        CombatAnimations.onAttack(
            (AbstractClientPlayer) (Object) this, id,
            hand.isOffHand(), duration);
    }

    @Inject(method = "stopAttackAnimation", at = @At("HEAD"), remap = false)
    private void cytara$attackCancelled(float animationFadeLength, CallbackInfo ci) {
        // Called at the head, before the attack animation is stopped.
        CombatAnimations.onAttackCancelled((AbstractClientPlayer) (Object) this);
    }
}
