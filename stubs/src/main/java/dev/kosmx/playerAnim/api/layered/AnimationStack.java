// Stand-in for playerAnimator's AnimationStack: a player's layers by priority, higher ones posing over lower.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * setupAnim is not overridden, so this stub's stack never passes it on to its layers, unlike
 * playerAnimator's stack, which calls it on each layer.
 */
public class AnimationStack implements IAnimation {
    private final List<Map.Entry<Integer, IAnimation>> layers = new ArrayList<>();

    public void addAnimLayer(int priority, IAnimation layer) {
        layers.add(Map.entry(priority, layer));
        layers.sort(Map.Entry.comparingByKey());
    }

    @Override
    public boolean isActive() { return layers.stream().anyMatch(layer -> layer.getValue().isActive()); }

    @Override
    public void tick() {
        for (Map.Entry<Integer, IAnimation> layer : layers) {
            if (layer.getValue().isActive()) layer.getValue().tick();
        }
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        for (Map.Entry<Integer, IAnimation> layer : layers) {
            if (layer.getValue().isActive()) value0 = layer.getValue().get3DTransform(modelName, type, tickDelta, value0);
        }
        return value0;
    }
}
