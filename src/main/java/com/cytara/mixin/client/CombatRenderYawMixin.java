/*
 * Redirects the two yaw interpolations in LivingEntityRenderer.render. Each handler still computes
 * vanilla's interpolated angle, then passes it through CombatAnimations for client players; every
 * other living entity gets the vanilla value unchanged.
 */
package com.cytara.mixin.client;

import com.cytara.client.CombatAnimations;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Hands the body and head yaw that the renderer interpolates each frame to CombatAnimations, so the body turns
 * toward the aim during fist attacks and in combat.
 */
@Mixin(LivingEntityRenderer.class)
abstract class CombatRenderYawMixin {
    /** The first rotLerp in render interpolates the body yaw. */
    @Redirect(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/util/Mth;rotLerp(FFF)F", ordinal = 0))
    private float cytara$bodyYaw(float tickDelta, float start, float end, LivingEntity entity) {
        // Computed first so CombatAnimations receives the vanilla result and can hand it back
        // outside combat. The extra LivingEntity parameter is render's own entity argument,
        // captured by the redirect.
        float yaw = Mth.rotLerp(tickDelta, start, end);
        // Mobs and other non-player entities keep the vanilla yaw.
        return entity instanceof AbstractClientPlayer player ? CombatAnimations.renderYaw(player, yaw, tickDelta) : yaw;
    }

    /** The second rotLerp in render interpolates the head yaw. */
    @Redirect(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/util/Mth;rotLerp(FFF)F", ordinal = 1))
    private float cytara$headYaw(float tickDelta, float start, float end, LivingEntity entity) {
        // Passed through its own hook, so head yaw is adjusted separately from the body value
        // above.
        float yaw = Mth.rotLerp(tickDelta, start, end);
        return entity instanceof AbstractClientPlayer player ? CombatAnimations.renderHeadYaw(player, yaw, tickDelta) : yaw;
    }
}
