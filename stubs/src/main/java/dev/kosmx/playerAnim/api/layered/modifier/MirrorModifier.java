// Stand-in for playerAnimator's MirrorModifier: swaps left and right parts and mirrors their transforms.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

public class MirrorModifier extends AbstractModifier {
    private boolean enabled = true;

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        if (!enabled) return super.get3DTransform(modelName, type, tickDelta, value0);
        String mirrored = modelName.startsWith("left") ? "right" + modelName.substring(4)
                : modelName.startsWith("right") ? "left" + modelName.substring(5) : modelName;
        return transformVector(super.get3DTransform(mirrored, type, tickDelta, transformVector(value0, type)), type);
    }

    /** Mirrors across the body's middle plane: x moves flip, and so do turns about y and z. */
    protected Vec3f transformVector(Vec3f value0, TransformType type) {
        return switch (type) {
            case POSITION -> new Vec3f(-value0.getX(), value0.getY(), value0.getZ());
            case ROTATION, BEND -> new Vec3f(value0.getX(), -value0.getY(), -value0.getZ());
            default -> value0;
        };
    }
}
