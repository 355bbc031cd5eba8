/*
 * Routes client input through CombatAnimations at three points. Each client tick first advances
 * CombatAnimations; a Better Combat upswing is cancelled outright while guarding, and otherwise
 * the attack's animation name is passed through CombatAnimations.attackAnimation, which returns
 * the name actually played. In combat mode a bare main hand never counts as targeting a mineable
 * block.
 */
package com.cytara.mixin.client;

import com.cytara.BarehandWeapons;
import com.cytara.client.CombatAnimations;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Integrates combat animations into Minecraft's input routing.
 */
@Mixin(value = Minecraft.class, priority = 1100)
abstract class CombatAnimationInputMixin {
    @Inject(method = "tick", at = @At("HEAD"))
    private void cytara$tickAnimations(CallbackInfo ci) {
        // Injected at the head, so animation state is updated before the rest of the client tick
        // runs.
        CombatAnimations.tickClient((Minecraft) (Object) this);
    }

    @Inject(method = "startUpswing", at = @At("HEAD"), cancellable = true, remap = false)
    private void cytara$noSwingWhileGuarding(WeaponAttributes attributes, CallbackInfo ci) {
        // Cancelling at the head means no upswing starts at all while guarding.
        if (CombatAnimations.guarding()) {
            ci.cancel();
        }
    }

    @Redirect(
        method = "startUpswing",
        at = @At(
            value = "INVOKE",
            target = "Lnet/bettercombat/api/WeaponAttributes$Attack;animation()Ljava/lang/String;",
            remap = false),
        remap = false)
    private String cytara$selectPunch(WeaponAttributes.Attack attack) {
        Minecraft client = (Minecraft) (Object) this;
        // Only the animation() read inside startUpswing is redirected; the Attack object itself is
        // left unchanged.
        return CombatAnimations.attackAnimation(client.player, attack.animation());
    }

    @Inject(
        method = "isTargetingMineableBlock", at = @At("HEAD"), cancellable = true, remap = false)
    private void cytara$combatModePunches(CallbackInfoReturnable<Boolean> cir) {
        Minecraft client = (Minecraft) (Object) this;
        if (CombatAnimations.combatMode()
            && client.player != null
            && BarehandWeapons.isBareHand(client.player.getMainHandItem())) {
            // Returning false makes the click count as an attack rather than mining; every other
            // case falls through to the original check.
            cir.setReturnValue(false);
        }
    }
}
