// Stand-in for playerAnimator's FirstPersonConfiguration: which arms and items show in first person.
package dev.kosmx.playerAnim.api.firstPerson;

public record FirstPersonConfiguration(boolean isShowRightArm, boolean isShowLeftArm, boolean isShowRightItem,
        boolean isShowLeftItem) {
    public FirstPersonConfiguration() { this(false, false, true, true); }
}
