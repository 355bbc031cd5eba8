// Stand-in for playerAnimator's IAnimation: a pose source, ticked with its player.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.core.util.Vec3f;

public interface IAnimation {
    boolean isActive();

    default void tick() {}

    Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0);

    default void setupAnim(float tickDelta) {}

    default FirstPersonConfiguration getFirstPersonConfiguration(float tickDelta) {
        return new FirstPersonConfiguration();
    }
}
