// Stand-in for playerAnimator's Ease.
package dev.kosmx.playerAnim.core.util;

public enum Ease {
    INOUTSINE;

    public float invoke(float t) { return (float) (-(Math.cos(Math.PI * t) - 1) / 2); }
}
