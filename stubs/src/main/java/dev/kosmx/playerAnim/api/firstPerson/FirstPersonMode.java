// Stand-in for playerAnimator's FirstPersonMode, with the flag the renderer raises during the first-person pass.
package dev.kosmx.playerAnim.api.firstPerson;

public enum FirstPersonMode {
    NONE, VANILLA, THIRD_PERSON_MODEL, DISABLED;

    private static boolean firstPersonPass;

    public static boolean isFirstPersonPass() { return firstPersonPass; }

    public static void setFirstPersonPass(boolean pass) { firstPersonPass = pass; }
}
