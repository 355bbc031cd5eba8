// Stand-in for playerAnimator's ModifierLayer: an animation wrapped by modifiers, the first outermost.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.ArrayList;
import java.util.List;

/**
 * getFirstPersonConfiguration is not overridden here, so a layer always reports the default setup
 * whatever it wraps, unlike playerAnimator's ModifierLayer, which asks its outermost modifier or
 * its animation.
 */
public class ModifierLayer<T extends IAnimation> implements IAnimation {
    private final List<AbstractModifier> modifiers = new ArrayList<>();
    private T animation;

    public void addModifierLast(AbstractModifier modifier) {
        modifiers.add(modifier);
        link();
    }

    public T getAnimation() { return animation; }

    public void setAnimation(T animation) {
        this.animation = animation;
        link();
    }

    /** Sets the next animation, blending from the current pose over the fade, which wraps the animation itself. */
    public void replaceAnimationWithFade(AbstractFadeModifier fade, T next) {
        if (animation != null && animation.isActive()) {
            fade.setBeginAnimation(animation);
            modifiers.add(fade);
        }
        setAnimation(next);
    }

    private void link() {
        for (int i = 0; i < modifiers.size(); i++) {
            modifiers.get(i).setAnim(i + 1 < modifiers.size() ? modifiers.get(i + 1) : animation);
        }
    }

    private IAnimation head() { return modifiers.isEmpty() ? animation : modifiers.get(0); }

    @Override
    public boolean isActive() { return head() != null && head().isActive(); }

    @Override
    public void tick() {
        if (head() != null) head().tick();
        if (modifiers.removeIf(m -> m instanceof AbstractFadeModifier fade && fade.finished())) link();
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        return isActive() ? head().get3DTransform(modelName, type, tickDelta, value0) : value0;
    }

    @Override
    public void setupAnim(float tickDelta) {
        if (head() != null) head().setupAnim(tickDelta);
    }
}
