// Stand-in for Better Combat's AnimatedHand.
package net.bettercombat.logic;

public enum AnimatedHand {
    MAIN_HAND, OFF_HAND, TWO_HANDED;

    public boolean isOffHand() { return this == OFF_HAND; }
}
