package com.cytara;

import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.world.item.ItemStack;

/**
 * Shared answer to "does this stack count as a bare hand right now?".
 * <p>
 * The only question that touches Better Combat is whether the stack already has a real weapon preset, which
 * cytara never overrides. That goes through {@link #hasRealWeapon}, the single place a call reaches
 * {@link WeaponRegistry}.
 */
public final class BarehandWeapons {
    private BarehandWeapons() {}

    /**
     * Whether Better Combat has weapon attributes registered for this stack. {@code false} for a null or empty stack.
     * <p>
     * {@link BarehandState#BYPASS} is raised for the duration of the lookup and restored afterwards, so the lookup
     * sees the stack's own attributes rather than the fist substitution.
     */
    public static boolean hasRealWeapon(ItemStack stack) {
        if (stack != null && !stack.isEmpty()) {
            // The previous value is restored rather than cleared, so a lookup nested inside
            // another bypassed section keeps the outer setting. The finally block restores it even
            // if the lookup throws.
            Boolean previous = BarehandState.BYPASS.get();
            BarehandState.BYPASS.set(Boolean.TRUE);
            try {
                return WeaponRegistry.getAttributes(stack) != null;
            } finally {
                BarehandState.BYPASS.set(previous);
            }
        }
        return false;
    }

    /**
     * Whether {@code stack} counts as a bare hand.
     */
    public static boolean isBareHand(ItemStack stack) {
        // Asks Better Combat on every call; callers that already know the answer should use the
        // two-argument overload to avoid a second lookup.
        return isBareHand(stack, hasRealWeapon(stack));
    }

    /**
     * Same verdict as {@link #isBareHand(ItemStack)}, but takes the weapon question pre-answered.
     */
    public static boolean isBareHand(ItemStack stack, boolean hasRealWeapon) {
        // A null stack is treated as an empty hand, so it punches whenever the feature is enabled.
        ItemStack held = stack == null ? ItemStack.EMPTY : stack;
        return FistDecision.shouldSubstituteFist(BarehandState.enabled, hasRealWeapon, held.isEmpty(),
                BarehandState.includeNonWeaponItems, HeldItemFilter.isExcluded(held));
    }
}
