/*
 * Brackets Minecraft's startAttack and continueAttack with the BYPASS flag: at the head it is set
 * to whether this hit should be treated as mining, and at return it is cleared, so
 * WeaponRegistryMixin skips fist substitution only during those calls. The mining decision needs
 * bare-hand mode on, combat mode off, a player, a level and a block hit; the block's properties
 * are then passed to FistDecision.
 */
package com.cytara.mixin.client;

import com.cytara.BarehandState;
import com.cytara.BarehandWeapons;
import com.cytara.FistDecision;
import com.cytara.client.CombatAnimations;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Preserves vanilla mining when a bare hand is pointed at a breakable block.
 */
@Mixin(value = Minecraft.class, priority = 900)
public class BarehandMiningMixin {

    @Inject(method = "startAttack", at = @At("HEAD"))
    private void cytara$beforeStartAttack(CallbackInfoReturnable<Boolean> cir) {
        // Set on every call, false as well as true, so a value left from an earlier call is
        // overwritten.
        BarehandState.BYPASS.set(cytara$shouldMine());
    }

    @Inject(method = "startAttack", at = @At("RETURN"))
    private void cytara$afterStartAttack(CallbackInfoReturnable<Boolean> cir) {
        // Cleared on return so attribute lookups outside the attack call see fist substitution
        // again.
        BarehandState.BYPASS.set(Boolean.FALSE);
    }

    @Inject(method = "continueAttack", at = @At("HEAD"))
    private void cytara$beforeContinueAttack(boolean breaking, CallbackInfo ci) {
        // Same bracket as startAttack, applied to the held-attack path.
        BarehandState.BYPASS.set(cytara$shouldMine());
    }

    @Inject(method = "continueAttack", at = @At("RETURN"))
    private void cytara$afterContinueAttack(boolean breaking, CallbackInfo ci) {
        BarehandState.BYPASS.set(Boolean.FALSE);
    }

    private boolean cytara$shouldMine() {
        // The cast through Object reaches the Minecraft instance this mixin is merged into.
        Minecraft client = (Minecraft) (Object) this;
        LocalPlayer player = client.player;
        ClientLevel level = client.level;
        HitResult hit = client.hitResult;
        // Combat mode always yields false here, so bare hands keep fist attributes even when aimed
        // at a block.
        if (!BarehandState.enabled || CombatAnimations.combatMode()
                || player == null
                || level == null
                || hit == null
                || hit.getType() != HitResult.Type.BLOCK) {
            return false;
        }

        // This cast holds because the hit type was checked to be BLOCK above.
        BlockPos pos = ((BlockHitResult) hit).getBlockPos();
        BlockState state = level.getBlockState(pos);

        // Passes whether the block is not air, has an empty collision shape, and breaks instantly
        // (destroy speed 0); how these combine is decided in FistDecision.
        return FistDecision.shouldMineInsteadOfPunch(
                BarehandState.enabled,
                BarehandWeapons.isBareHand(player.getMainHandItem()),
                !state.isAir(),
                state.getCollisionShape(level, pos).isEmpty(),
                state.getDestroySpeed(level, pos) == 0f);
    }
}
