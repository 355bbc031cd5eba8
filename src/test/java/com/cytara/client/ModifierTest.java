/*
 * Checks the animation modifiers on hand-made clips. It covers FistAttackSpeedModifier's playback
 * pace around the contact tick, FistAimModifier's pitch-following adjustments during a fist
 * attack, and BarehandMirrorModifier's conditional mirroring. Clip counts the frames it is ticked
 * and gives a fixed pose only for the left arm, so frame advance and mirrored output can be read
 * off directly.
 */
package com.cytara.client;

import com.cytara.HostTest;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.modifier.AdjustmentModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

import host.Host;

import java.util.List;
import java.util.Optional;

import net.bettercombat.BetterCombatMod;
import net.bettercombat.client.animation.modifier.TransmissionSpeedModifier.Gear;
import net.minecraft.client.Options;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModifierTest extends HostTest {
    /** A clip that counts its frames and always gives one pose. */
    private static final class Clip implements IAnimation {
        /**
         * The number of times the clip has been ticked, reset by the test between runs.
         */
        int frames;

        @Override
        public boolean isActive() { return true; }

        @Override
        public void tick() { frames++; }

        @Override
        public Vec3f get3DTransform(String part, TransformType type, float tickDelta, Vec3f value0) {
            // Only leftArm has a pose, so a non-zero rightArm read shows it was taken from
            // leftArm.
            return part.equals("leftArm") ? new Vec3f(0.3F, 0.2F, 0.1F) : value0;
        }
    }

    private static void assertVec(float x, float y, float z, Vec3f v) {
        // Each component is compared with a 1e-4 tolerance for float rounding.
        assertEquals(x, v.getX(), 1e-4F);
        assertEquals(y, v.getY(), 1e-4F);
        assertEquals(z, v.getZ(), 1e-4F);
    }

    @Test
    void fistTimingReachesTheContactFrameAtTheContactTick() {
        FistAttackSpeedModifier speed = new FistAttackSpeedModifier();
        Clip clip = new Clip();
        speed.setAnim(clip);
        // Contact at tick 5 of 10; 20 frames, the authored contact at half of them.
        speed.startPunch(10.0F, 0.5F, List.of(new Gear(10.0F, 2.0F)), null);
        // The first five ticks play 10 frames, reaching the contact frame at tick 5; the next five
        // reach 20, and five more add only 2.
        for (int expected : new int[] {10, 20, 22}) {
            for (int i = 0; i < 5; i++) speed.tick();
            assertEquals(expected, clip.frames);
        }
        // upswing_multiplier is Better Combat's global config, so it is restored in finally for
        // later tests.
        BetterCombatMod.config.upswing_multiplier = 2.0F;
        try {
            clip.frames = 0;
            speed.startPunch(10.0F, 0.5F, List.of(new Gear(10.0F, 2.0F)), null);
            for (int i = 0; i < 5; i++) speed.tick();
            // With the multiplier at 2.0, only 5 frames pass in 5 ticks, half of the 10 above.
            assertEquals(5, clip.frames, "the authored contact undoes the upswing multiplier");
        } finally {
            BetterCombatMod.config.upswing_multiplier = 1.0F;
        }
        clip.frames = 0;
        // set switches back to gear timing, here one frame per tick with speed 1.0 and no gears.
        speed.set(1.0F, List.of());
        speed.tick();
        assertEquals(1, clip.frames, "gear timing again after set");
    }

    @Test
    void aimPitchesTheFistPoseAndMirrorFlipsOnlyBendX() {
        // The base pose lookup gives every part a 0.1 rotation on x and no offset.
        FistAimModifier aim = new FistAimModifier(player,
                part -> Optional.of(new AdjustmentModifier.PartModifier(new Vec3f(0.1F, 0.0F, 0.0F), new Vec3f(0.0F, 0.0F, 0.0F))));
        aim.setAnim(new Clip());
        // Current and previous pitch are both 90 degrees, so interpolation gives 90 at any
        // tickDelta.
        player.xRot = player.xRotO = 90.0F;
        Vec3f zero = new Vec3f(0.0F, 0.0F, 0.0F);
        // With no fist attack, the base pose comes through unchanged.
        assertVec(0.1F, 0.0F, 0.0F, aim.get3DTransform("rightArm", TransformType.ROTATION, 0.0F, zero));

        // A real tap starts a fist attack for the local player the modifier follows.
        tap(Options.MOUSE_LEFT);
        Host.tick();
        assertTrue(aim.isFistAttackActive());
        float pitch = (float) Math.toRadians(90.0);
        // During the attack, the arm's x rotation equals the pitch in radians and the torso gets
        // 0.35 of it.
        assertVec(pitch, 0.0F, 0.0F, aim.get3DTransform("rightArm", TransformType.ROTATION, 0.0F, zero));
        assertVec(pitch * 0.35F, 0.0F, 0.0F, aim.get3DTransform("torso", TransformType.ROTATION, 0.0F, zero));
        // A position input of (0, 2, -1) comes out as (0, 3, 0) during the attack.
        assertVec(0.0F, 3.0F, 0.0F, aim.get3DTransform("rightArm", TransformType.POSITION, 0.0F, new Vec3f(0.0F, 2.0F, -1.0F)));
        assertTrue(aim.getFirstPersonConfiguration(0.0F).isShowLeftArm());

        boolean[] barehand = {true};
        // The supplier is read on every call, so flipping the array switches mirroring without
        // building a new modifier.
        BarehandMirrorModifier mirror = new BarehandMirrorModifier(() -> barehand[0]);
        mirror.setAnim(new Clip());
        // While bare-handed, rightArm reads the leftArm pose (0.3, 0.2, 0.1) with only bend x
        // negated.
        assertVec(-0.3F, 0.2F, 0.1F, mirror.get3DTransform("rightArm", TransformType.BEND, 0.0F, zero));
        barehand[0] = false;
        // Otherwise x is kept and y and z are negated.
        assertVec(0.3F, -0.2F, -0.1F, mirror.get3DTransform("rightArm", TransformType.BEND, 0.0F, zero));
    }
}
