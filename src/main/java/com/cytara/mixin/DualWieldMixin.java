/*
 * Overrides Better Combat's dual-wield answer at the head of isDualWielding while bare-hand combat
 * is enabled, deciding from whether each hand holds a real weapon. The suppression check runs
 * first and can force false; only when it declines does the force check run, which can force true.
 * If neither fires, Better Combat's own logic runs.
 */
package com.cytara.mixin;

import com.cytara.BarehandState;
import com.cytara.BarehandWeapons;
import com.cytara.FistDecision;

import net.bettercombat.logic.PlayerAttackHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adjusts Better Combat's dual-wield check when one hand is bare.
 */
@Mixin(value = PlayerAttackHelper.class, remap = false)
public class DualWieldMixin {

    @Inject(method = "isDualWielding(Lnet/minecraft/world/entity/player/Player;)Z",
            at = @At("HEAD"), cancellable = true)
    private static void cytara$fixDualWield(Player player, CallbackInfoReturnable<Boolean> cir) {
        // When the feature is off the injection returns at once and the original check runs
        // unchanged.
        if (!BarehandState.enabled) {
            return;
        }
        ItemStack mainStack = player.getMainHandItem();
        boolean mainReal = BarehandWeapons.hasRealWeapon(mainStack);
        boolean offReal = BarehandWeapons.hasRealWeapon(player.getOffhandItem());

        // Suppression is tested before forcing, so a case that matches both ends as not dual
        // wielding.
        if (FistDecision.suppressDualWield(true, mainReal, offReal)) {
            cir.setReturnValue(false);
            return;
        }

        boolean mainIsFist = BarehandWeapons.isBareHand(mainStack, mainReal);
        // When this check declines no return value is set, so the original method decides.
        if (FistDecision.forceDualWield(true, mainIsFist, offReal)) {
            cir.setReturnValue(true);
        }
    }
}
