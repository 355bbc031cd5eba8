// Stand-in for playerAnimator's Helper: the bend renderer (BendyLib) is not present here.
package dev.kosmx.playerAnim.impl;

public final class Helper {
    private Helper() {}

    public static boolean isBendEnabled() { return false; }
}
