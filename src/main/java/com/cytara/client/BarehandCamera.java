package com.cytara.client;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

import net.minecraft.client.player.AbstractClientPlayer;

import org.joml.Vector3f;

/**
 * Positions the animated body relative to the first-person camera pitch.
 */
final class BarehandCamera {
	/**
	 * Height of the body pivot that the eye offset is measured from.
	 */
	private static final float BODY_PIVOT_HEIGHT = 0.7f;

	private BarehandCamera() {}

	/**
	 * Counter-rotates the body by the view pitch and rotates its offset, pushed back by {@code forward}, about the eye.
	 */
	static Vec3f bodyTransform(AbstractClientPlayer player, TransformType type, Vec3f pose, float tickDelta,
			float forward) {
		float pitch = (float) Math.toRadians(player.getViewXRot(tickDelta));
		if (type == TransformType.ROTATION) {
			return pose.add(new Vec3f(-pitch, 0f, 0f));
		}
		if (type != TransformType.POSITION) return pose;

		// Standing eye height 1.62 gives 0.92; at zero pitch the shift is (0, 0.3, -forward).
		float eyeOffset = player.getEyeHeight() - BODY_PIVOT_HEIGHT;
		var shift = new Vector3f(0f, 0.3f - eyeOffset, -forward)
				.rotateX(-pitch)
				.add(0f, eyeOffset, 0f);
		return pose.add(new Vec3f(shift.x, shift.y, shift.z));
	}
}
