// Stand-in for Minecraft's Mth.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }

    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }

    /** Interpolates between two angles the short way round. */
    public static float rotLerp(float delta, float start, float end) { return start + delta * wrapDegrees(end - start); }

    public static float approach(float value, float target, float step) {
        step = Math.abs(step);
        return value < target ? Math.min(value + step, target) : Math.max(value - step, target);
    }

    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
}
