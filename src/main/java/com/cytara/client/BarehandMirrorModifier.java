package com.cytara.client;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.modifier.MirrorModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.function.BooleanSupplier;

/** Mirrors animations, but while the barehand pose is in use a bend only has its X value negated. */
public final class BarehandMirrorModifier extends MirrorModifier {
	private final BooleanSupplier usesBarehandPose;

	public BarehandMirrorModifier(BooleanSupplier usesBarehandPose) {
		this.usesBarehandPose = usesBarehandPose;
	}

	@Override
	protected Vec3f transformVector(Vec3f pose, TransformType type) {
		// Only bends in the barehand pose take this path; every other case uses the default
		// mirroring.
		if (type == TransformType.BEND && usesBarehandPose.getAsBoolean()) {
			return new Vec3f(-pose.getX(), pose.getY(), pose.getZ());
		}
		return super.transformVector(pose, type);
	}
}
