package com.cytara;

/**
 * Pure logic for deciding when a bare hand should be treated as a fist, kept free of Minecraft and Better Combat
 * types.
 */
public final class FistDecision {
    private FistDecision() {}

    /** True if the stack should be fist-substituted. */
    public static boolean shouldSubstituteFist(boolean enabled, boolean hasOriginalAttributes, boolean stackIsEmpty,
            boolean includeNonWeaponItems, boolean excluded) {
        // Order matters: disabled beats everything, then a real weapon, then an empty hand, so an
        // empty hand can never be excluded.
        if (!enabled) {
            return false;
        }
        if (hasOriginalAttributes) {
            return false; // a real weapon preset is never overridden
        }
        if (stackIsEmpty) {
            return true;
        }
        if (excluded) {
            // A configured "never a bare hand" item. A truly empty hand still punches (checked above).
            return false;
        }
        // Reached only for a non-empty, non-weapon, non-excluded item.
        return includeNonWeaponItems;
    }

    /**
     * Whether a bare-hand attack should mine a block instead of punching it: only when enabled, the hand is bare, a
     * block is targeted, and that block both has no collision and breaks instantly.
     */
    public static boolean shouldMineInsteadOfPunch(boolean enabled, boolean isBareHand, boolean targetingBlock,
            boolean blockHasNoCollision, boolean blockBreaksInstantly) {
        if (!enabled) {
            return false;
        }
        if (!isBareHand) {
            return false;
        }
        if (!targetingBlock) {
            return false;
        }
        return blockHasNoCollision && blockBreaksInstantly;
    }

    /**
     * Whether dual wielding is suppressed: when enabled, the main hand holds a real weapon and the off hand does not.
     */
    public static boolean suppressDualWield(boolean enabled, boolean mainHasRealWeapon, boolean offHasRealWeapon) {
        if (!enabled) {
            return false;
        }
        // A sword in the main hand with an empty or non-weapon off hand suppresses dual wielding.
        return mainHasRealWeapon && !offHasRealWeapon;
    }

    /**
     * Whether dual wielding is forced: when enabled, the main hand is a fist and the off hand holds a real weapon.
     */
    public static boolean forceDualWield(boolean enabled, boolean mainIsFist, boolean offHasRealWeapon) {
        if (!enabled) {
            return false;
        }
        return mainIsFist && offHasRealWeapon;
    }

    /**
     * Converts a speed multiplier into an ADD_MULTIPLIED_TOTAL modifier amount (1.0 becomes 0.0).
     */
    public static double toModifierAmount(double multiplier) {
        // 2.0 becomes 1.0, 0.5 becomes -0.5; ADD_MULTIPLIED_TOTAL scales the total by (1 +
        // amount).
        return multiplier - 1.0;
    }

    /**
     * The reach a bare-hand attack should be judged against: the attribute value, or the preset's range when the
     * attribute value is {@code <= 0}.
     */
    public static double resolveAttackRange(double presetRange, double attributeValue) {
        // The attribute default of 0.0 therefore falls back to the preset's range; a negative
        // value does too.
        return attributeValue <= 0.0 ? presetRange : attributeValue;
    }
}
