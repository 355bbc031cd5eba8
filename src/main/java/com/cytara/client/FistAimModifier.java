package com.cytara.client;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.modifier.AdjustmentModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.client.player.AbstractClientPlayer;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Pitches the authored fist attack pose toward the player's view while a
 * fist attack is active.
 */
public final class FistAimModifier extends AdjustmentModifier {
    /** Height of the pivot used when pitching upper-body positions. */
    private static final float SHOULDER_Y = 2f;

    private final AbstractClientPlayer player;

    public FistAimModifier(AbstractClientPlayer player, Function<String, Optional<PartModifier>> original) {
        super(original);
        this.player = player;
    }

    public boolean isFistAttackActive() {
        return CombatAnimations.isFistAttackActive(player);
    }

    @Override
    public Vec3f get3DTransform(String partName, TransformType type, float tickDelta, Vec3f value0) {
        if (!isFistAttackActive()) {
            return super.get3DTransform(partName, type, tickDelta, value0);
        }

        // Reads the wrapped animation directly instead of calling super, so the supplied part
        // modifiers are not applied while a fist attack is active.
        Vec3f original = getAnim().get3DTransform(partName, type, tickDelta, value0);
        // In the first-person pass only the body is routed through BarehandCamera; the arms keep
        // the authored pose without any view pitch.
        if (FirstPersonMode.isFirstPersonPass()) {
            return partName.equals("body")
                ? BarehandCamera.bodyTransform(player, type, original, tickDelta, 0f)
                : original;
        }

        // The view pitch is in degrees and JOML rotates in radians, so 45 degrees becomes about
        // 0.785.
        float pitch = (float) Math.toRadians(player.getViewXRot(tickDelta));
        return switch (partName) {
            case "rightArm", "leftArm" -> pitchUpperBody(type, original, pitch);
            // The torso follows only 35% of the view pitch, so a 40 degree look gives a 14 degree
            // torso pitch.
            case "torso" -> pitchUpperBody(type, original, pitch * 0.35f);
            default -> original;
        };
    }

    @Override
    public FirstPersonConfiguration getFirstPersonConfiguration(float tickDelta) {
        FirstPersonConfiguration original = super.getFirstPersonConfiguration(tickDelta);
        if (!isFistAttackActive()) {
            return original;
        }

        // Show both arms during fist attacks; item visibility is kept as is.
        return new FirstPersonConfiguration(
            true,
            true,
            original.isShowRightItem(),
            original.isShowLeftItem());
    }

    /**
     * Rotates an authored upper-body pose around the shoulder pivot. Position
     * and rotation are handled separately because position channels are
     * offsets, while rotation channels encode Euler angles.
     */
    private static Vec3f pitchUpperBody(TransformType type, Vec3f original, float pitch) {
        if (type == TransformType.POSITION) {
            // Rotates around a pivot at SHOULDER_Y rather than the origin. A point at (0, 2, 0)
            // stays put at any pitch, while (0, 2, -1) swings around it.
            Vector3f offset = new Vector3f(original.getX(), original.getY() - SHOULDER_Y, original.getZ())
                .rotateX(pitch)
                .add(0f, SHOULDER_Y, 0f);
            return new Vec3f(offset.x, offset.y, offset.z);
        }

        if (type == TransformType.ROTATION) {
            Quaternionf authoredRotation = new Quaternionf().rotationZYX(original.getZ(), original.getY(), original.getX());
            // The pitch is multiplied on the left, so it applies on top of the authored rotation
            // in the parent frame.
            Quaternionf targetRotation = new Quaternionf().rotationX(pitch).mul(authoredRotation);
            // Decompose in the same ZYX order used to compose the rotation.
            Vector3f euler = targetRotation.getEulerAnglesZYX(new Vector3f());
            return new Vec3f(euler.x, euler.y, euler.z);
        }

        // Channels other than position and rotation pass through unpitched.
        return original;
    }
}
