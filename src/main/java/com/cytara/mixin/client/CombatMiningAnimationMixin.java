/*
 * Notifies CombatAnimations when the game mode reports that starting to destroy a block succeeded.
 */
package com.cytara.mixin.client;

import com.cytara.client.CombatAnimations;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MultiPlayerGameMode.class)
abstract class CombatMiningAnimationMixin {
    @Inject(method = "startDestroyBlock", at = @At("RETURN"))
    private void cytara$startMining(
            BlockPos blockPos, Direction direction,
            CallbackInfoReturnable<Boolean> cir) {
        // The boolean result is read at RETURN, so rejected attempts start no mining animation;
        // the player passed is the client's local player, not taken from the call.
        if (cir.getReturnValueZ()) {
            CombatAnimations.onMiningStarted(Minecraft.getInstance().player);
        }
    }
}
