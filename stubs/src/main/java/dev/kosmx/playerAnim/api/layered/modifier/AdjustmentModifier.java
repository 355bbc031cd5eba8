// Stand-in for playerAnimator's AdjustmentModifier: adds a per-part rotation and offset to the wrapped pose.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.Optional;
import java.util.function.Function;

public class AdjustmentModifier extends AbstractModifier {
    public record PartModifier(Vec3f rotation, Vec3f offset) {}

    private final Function<String, Optional<PartModifier>> source;

    public AdjustmentModifier(Function<String, Optional<PartModifier>> source) { this.source = source; }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        Vec3f pose = super.get3DTransform(modelName, type, tickDelta, value0);
        Optional<PartModifier> part = source.apply(modelName);
        if (part.isEmpty()) return pose;
        return switch (type) {
            case ROTATION -> pose.add(part.get().rotation());
            case POSITION -> pose.add(part.get().offset());
            default -> pose;
        };
    }
}
