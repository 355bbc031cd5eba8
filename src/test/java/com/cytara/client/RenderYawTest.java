/*
 * Checks the yaws the player renderer uses. Outside combat it keeps the body and head yaw as they
 * were set. While an attack animation plays, it turns the body to the aim. For the local player it
 * leaves the head yaw alone, and for a remote player it turns the head to the aim as well.
 */
package com.cytara.client;

import com.cytara.HostTest;

import host.Host;

import net.bettercombat.logic.AnimatedHand;
import net.minecraft.client.Options;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RenderYawTest extends HostTest {
    private final LivingEntityRenderer<AbstractClientPlayer> renderer = new LivingEntityRenderer<>();

    /**
     * Sets each yaw and its previous-tick value to the same number, so any partial tick passed to
     * render yields exactly these values.
     */
    private static void face(AbstractClientPlayer p, float aim, float body, float head) {
        p.yRot = p.yRotO = aim;
        p.yBodyRot = p.yBodyRotO = body;
        p.yHeadRot = p.yHeadRotO = head;
    }

    @Test
    void bodyAndRemoteHeadsTurnToTheAimDuringFistAttacks() {
        face(player, 90.0F, 0.0F, 30.0F);
        Host.tick();
        renderer.render(player, 0.0F, 1.0F);
        assertEquals(0.0F, renderer.bodyYaw, "vanilla out of combat");
        assertEquals(30.0F, renderer.headYaw);

        tap(Options.MOUSE_LEFT);
        Host.tick();
        // The previous and current aim are both 90 here, so the partial tick 0.5 still gives a
        // body yaw of exactly 90.
        renderer.render(player, 0.0F, 0.5F);
        assertEquals(90.0F, renderer.bodyYaw);
        assertEquals(30.0F, renderer.headYaw, "the local player's head is left alone");

        AbstractClientPlayer other = Host.joinRemote(true).client();
        face(other, -45.0F, 0.0F, 10.0F);
        renderer.render(other, 0.0F, 1.0F);
        assertEquals(10.0F, renderer.headYaw);
        other.playAttackAnimation("cytara:jab", AnimatedHand.MAIN_HAND, 5.0F, 0.5F);
        renderer.render(other, 0.0F, 1.0F);
        assertEquals(-45.0F, renderer.bodyYaw);
        assertEquals(-45.0F, renderer.headYaw);
    }
}
