// Stand-in for playerAnimator's AbstractFadeModifier: blends from the previous animation's pose to the new one.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.core.util.Vec3f;

public abstract class AbstractFadeModifier extends AbstractModifier {
    private final int length;
    private int time;
    private IAnimation beginAnimation;

    protected AbstractFadeModifier(int length) { this.length = Math.max(1, length); }

    public static AbstractFadeModifier standardFadeIn(int length, Ease ease) {
        return new AbstractFadeModifier(length) {
            @Override
            protected float getAlpha(String modelName, TransformType type, float progress) { return ease.invoke(progress); }
        };
    }

    protected abstract float getAlpha(String modelName, TransformType type, float progress);

    public void setBeginAnimation(IAnimation beginAnimation) { this.beginAnimation = beginAnimation; }

    public boolean finished() { return time >= length; }

    @Override
    public boolean isActive() { return !finished() || super.isActive(); }

    @Override
    public void tick() {
        time++;
        if (beginAnimation != null) beginAnimation.tick();
        super.tick();
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        Vec3f to = super.isActive() ? super.get3DTransform(modelName, type, tickDelta, value0) : value0;
        Vec3f from = beginAnimation != null && beginAnimation.isActive()
                ? beginAnimation.get3DTransform(modelName, type, tickDelta, value0) : value0;
        float a = getAlpha(modelName, type, Math.min(1.0F, (time + tickDelta) / length));
        return new Vec3f(from.getX() + (to.getX() - from.getX()) * a, from.getY() + (to.getY() - from.getY()) * a,
                from.getZ() + (to.getZ() - from.getZ()) * a);
    }
}
