/*
 * Runs after every Player tick and forwards client-side players to CombatAnimations.tickPlayer.
 */
package com.cytara.mixin.client;

import com.cytara.client.CombatAnimations;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
abstract class CombatPlayerTickMixin {
    @Inject(method = "tick", at = @At("RETURN"))
    private void cytara$updateCombatPose(CallbackInfo ci) {
        // The mixin targets the shared Player class, so this test skips players that are not
        // AbstractClientPlayer; the cast through Object is needed because the mixin class is not
        // itself a Player.
        if ((Object) this instanceof AbstractClientPlayer player) {
            CombatAnimations.tickPlayer(player);
        }
    }
}
