// Stand-in for playerAnimator's FirstPersonMode. The stand-in renderer has no first-person pass.
package dev.kosmx.playerAnim.api.firstPerson;

public enum FirstPersonMode {
    NONE, VANILLA, THIRD_PERSON_MODEL, DISABLED;

    public static boolean isFirstPersonPass() { return false; }
}
