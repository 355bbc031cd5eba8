// Stand-in for playerAnimator's Ease.
package dev.kosmx.playerAnim.core.util;

public enum Ease {
    LINEAR, INOUTSINE;

    public float invoke(float t) { return this == LINEAR ? t : (float) (-(Math.cos(Math.PI * t) - 1) / 2); }
}
