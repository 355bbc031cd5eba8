// Stand-in for playerAnimator's KeyframeAnimationPlayer: plays a clip's ticks, looping or stopping. The clips
// here have no moves, so every part keeps the pose it is given.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

public class KeyframeAnimationPlayer implements IAnimation {
    private final KeyframeAnimation data;
    private int currentTick;
    private boolean active = true;
    /**
     * The mode is stored but never read in this stub, unlike playerAnimator's player, which
     * returns it from getFirstPersonMode.
     */
    private FirstPersonMode firstPersonMode = FirstPersonMode.NONE;
    private FirstPersonConfiguration firstPersonConfiguration = new FirstPersonConfiguration();

    public KeyframeAnimationPlayer(KeyframeAnimation data, int startTick) {
        this.data = data;
        this.currentTick = startTick;
    }

    public KeyframeAnimationPlayer(KeyframeAnimation data) { this(data, 0); }

    @Override
    public void tick() {
        if (!active) return;
        currentTick++;
        if (data.isInfinite && currentTick > data.endTick) currentTick = data.returnToTick;
        else if (!data.isInfinite && currentTick > data.stopTick) active = false;
    }

    @Override
    public boolean isActive() { return active; }

    public int getCurrentTick() { return currentTick; }

    public KeyframeAnimation getData() { return data; }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) { return value0; }

    public void setFirstPersonMode(FirstPersonMode mode) { firstPersonMode = mode; }

    public void setFirstPersonConfiguration(FirstPersonConfiguration configuration) { firstPersonConfiguration = configuration; }

    @Override
    public FirstPersonConfiguration getFirstPersonConfiguration(float tickDelta) { return firstPersonConfiguration; }
}
