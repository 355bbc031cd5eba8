/*
 * Holds the server config as volatile statics that per-tick code reads directly, plus a per-thread
 * flag that lets one lookup skip the fist substitution.
 */
package com.cytara;

/**
 * Plain copies of the server config that per-tick code reads. Only {@link Config} writes them; each starts at the
 * config's default.
 */
public final class BarehandState {
    /**
     * Volatile so a config reload on one thread is seen by tick code running on another.
     */
    public static volatile boolean enabled = true;
    public static volatile String presetId = "cytara:fist";
    public static volatile boolean includeNonWeaponItems = true;
    public static volatile double attackSpeedMultiplier = 1.0;
    public static volatile double attackRange = 0.0;

    /**
     * Raised on this thread while a lookup must see a stack's own weapon attributes rather than the fist substitution.
     */
    public static final ThreadLocal<Boolean> BYPASS = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private BarehandState() {}
}
