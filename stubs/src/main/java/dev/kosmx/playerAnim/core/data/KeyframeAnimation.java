// Stand-in for playerAnimator's KeyframeAnimation: a clip's ticks.
package dev.kosmx.playerAnim.core.data;

public final class KeyframeAnimation {
    public final int beginTick, endTick, stopTick, returnToTick;
    public final boolean isInfinite;

    public KeyframeAnimation(int beginTick, int endTick, int stopTick, boolean isInfinite, int returnToTick) {
        this.beginTick = beginTick;
        this.endTick = endTick;
        this.stopTick = stopTick;
        this.isInfinite = isInfinite;
        this.returnToTick = returnToTick;
    }
}
