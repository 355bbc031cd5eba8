/*
 * Swaps two constructions inside the AttackAnimationSubStack constructor. The mirror modifier
 * becomes a BarehandMirrorModifier when the constructor's adjustment is a FistAimModifier, gated
 * by that modifier's fist-attack check, and the speed modifier always becomes a
 * FistAttackSpeedModifier, which keeps parent gear timing until startPunch is called.
 */
package com.cytara.mixin.client;

import com.cytara.client.BarehandMirrorModifier;
import com.cytara.client.FistAimModifier;
import com.cytara.client.FistAttackSpeedModifier;

import dev.kosmx.playerAnim.api.layered.modifier.AdjustmentModifier;
import dev.kosmx.playerAnim.api.layered.modifier.MirrorModifier;

import net.bettercombat.client.animation.AttackAnimationSubStack;
import net.bettercombat.client.animation.modifier.TransmissionSpeedModifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Replaces the mirror and speed modifiers of Better Combat's attack stack
 * with the fist-aware versions.
 */
@Mixin(value = AttackAnimationSubStack.class, remap = false)
abstract class CombatAttackStackMixin {
    @Redirect(
        method = "<init>",
        at = @At(value = "NEW", target = "()Ldev/kosmx/playerAnim/api/layered/modifier/MirrorModifier;"))
    private MirrorModifier cytara$mirrorFistJoints(AdjustmentModifier adjustment) {
        // The redirect receives the constructor's adjustment argument; the bound method reference
        // is evaluated on each call, so the mirror follows whether a fist attack is active.
        return adjustment instanceof FistAimModifier aim
            ? new BarehandMirrorModifier(aim::isFistAttackActive)
            : new MirrorModifier();
    }

    @Redirect(
        method = "<init>",
        at = @At(
            value = "NEW",
            target = "()Lnet/bettercombat/client/animation/modifier/TransmissionSpeedModifier;"))
    private TransmissionSpeedModifier cytara$fistTiming() {
        // Always replaced so the instanceof test in CombatAttackAnimationMixin finds it; set()
        // still gives parent gear timing for non-fist attacks.
        return new FistAttackSpeedModifier();
    }
}
