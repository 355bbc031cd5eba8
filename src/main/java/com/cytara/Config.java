/*
 * Declares the server config spec in a static initializer and, when that spec is loaded or
 * reloaded, copies each value into BarehandState and re-parses the excluded-items list into
 * HeldItemFilter. Other code reads those copies, not the spec, and the tick controller picks up
 * new speed and range defaults on the next server tick.
 */
package com.cytara;

import java.util.List;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server config owned by cytara itself.
 */
public final class Config {
    /**
     * Compared by identity in the load and reload listeners to tell this mod's config apart from
     * any other.
     */
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.ConfigValue<String> PRESET_ID;
    public static final ModConfigSpec.BooleanValue INCLUDE_NON_WEAPON_ITEMS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> EXCLUDED_ITEMS;
    public static final ModConfigSpec.DoubleValue ATTACK_SPEED_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue ATTACK_RANGE;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        ENABLED = b.comment("Master toggle for bare-hand fist combat.").define("enabled", true);
        PRESET_ID = b.comment("Better Combat weapon-attribute preset applied to a hand with no weapon.",
                        "Defaults to this mod's own three-punch combo (jab, hook, uppercut).",
                        "Set it to \"bettercombat:fist\" for Better Combat's original single punch.")
                .define("presetId", "cytara:fist");
        INCLUDE_NON_WEAPON_ITEMS = b.comment(
                        "If true, holding a non-weapon item (torch, block, food) also punches.",
                        "If false, only a truly empty hand punches.")
                .define("includeNonWeaponItems", true);
        // The validator only checks that each element is a String; syntax is checked later by
        // HeldItemFilter.reload, which logs and skips malformed entries.
        EXCLUDED_ITEMS = b.comment("Items that never count as a bare hand, even with includeNonWeaponItems = true.",
                        "Each entry is an item id (\"minecraft:torch\") or a tag prefixed with # (\"#minecraft:planks\").",
                        "Holding one of these falls back to vanilla attacking: no fist preset, no bare-hand",
                        "attack speed or reach. A truly empty hand always punches and cannot be excluded here.")
                .defineListAllowEmpty("excludedItems", List.of(), o -> o instanceof String);
        // Bounds match the attribute's own range. The controller turns the value into an
        // ADD_MULTIPLIED_TOTAL amount of value minus one, so 2.0 gives 1.0 and the default 1.0
        // gives 0.0, which removes the modifier.
        ATTACK_SPEED_MULTIPLIER = b.comment(
                        "Server-wide default for the cytara:barehand_attack_speed attribute.",
                        "1.0 is vanilla, 2.0 twice as fast. Applied as a modifier, so",
                        "/attribute <player> cytara:barehand_attack_speed base set <value> still overrides it per player.")
                .defineInRange("attackSpeedMultiplier", 1.0, 0.1, 10.0);
        // The default 0.0 yields a zero modifier amount, so the controller removes the range
        // modifier instead of adding one.
        ATTACK_RANGE = b.comment("Server-wide default for the cytara:barehand_attack_range attribute, in blocks.",
                        "ABSOLUTE reach, not a bonus: 4.0 means four blocks. 0.0 leaves reach alone, which",
                        "means the player's own entity interaction range decides it (3.0 in vanilla), because",
                        "this mod's combo preset ships attack_range: 0. Applied as a modifier, so",
                        "/attribute <player> cytara:barehand_attack_range base set <value> still overrides it per player.")
                .defineInRange("attackRange", 0.0, 0.0, 16.0);
        SPEC = b.build();
    }

    private Config() {}

    public static void onLoading(ModConfigEvent.Loading event) {
        // The event fires for every config the mod registers, so only this spec triggers a sync.
        if (event.getConfig().getSpec() == SPEC) {
            sync();
        }
    }

    public static void onReloading(ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() == SPEC) {
            sync();
        }
    }

    /**
     * Runs on every load and reload; the excluded-items filter is rebuilt as a whole, so entries
     * removed from the config stop applying.
     */
    private static void sync() {
        BarehandState.enabled = ENABLED.get();
        BarehandState.presetId = PRESET_ID.get();
        BarehandState.includeNonWeaponItems = INCLUDE_NON_WEAPON_ITEMS.get();
        BarehandState.attackSpeedMultiplier = ATTACK_SPEED_MULTIPLIER.get();
        BarehandState.attackRange = ATTACK_RANGE.get();
        HeldItemFilter.reload(EXCLUDED_ITEMS.get());
    }
}
