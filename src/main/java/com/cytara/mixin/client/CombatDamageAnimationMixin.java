/*
 * After the client handles a damage event packet, looks up the damaged entity and, when it is a
 * client player, passes it with the packet's resolved damage source to CombatAnimations.onDamage.
 */
package com.cytara.mixin.client;

import com.cytara.client.CombatAnimations;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
abstract class CombatDamageAnimationMixin {
    /**
     * TAIL injection runs after vanilla has finished its own handling of the packet.
     */
    @Inject(method = "handleDamageEvent", at = @At("TAIL"))
    private void cytara$reactToDamage(ClientboundDamageEventPacket packet, CallbackInfo ci) {
        // Without a level no entity can be resolved, so the event is ignored.
        ClientLevel level = Minecraft.getInstance().level;
        // Unknown ids and non-player entities fail the instanceof test and are skipped.
        if (level != null
            && level.getEntity(packet.entityId()) instanceof AbstractClientPlayer player) {
            CombatAnimations.onDamage(player, packet.getSource(level));
        }
    }
}
