/*
 * Runs after Better Combat's getAttributes and may replace its result with the attributes of the
 * configured fist preset. Substitution is skipped while the BYPASS flag is set
 * (BarehandMiningMixin sets it around vanilla mining), when FistDecision rejects the stack, or
 * when the preset id does not parse, is not registered, or resolves to attributes without attacks.
 * In each of those cases the original return value stands.
 */
package com.cytara.mixin;

import com.cytara.BarehandState;
import com.cytara.FistDecision;
import com.cytara.HeldItemFilter;

import net.bettercombat.api.AttributesContainer;
import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Substitutes the configured fist preset for stacks that don't hold a real
 * weapon, unless {@link HeldItemFilter#isExcluded(ItemStack)} excludes them.
 */
@Mixin(value = WeaponRegistry.class, remap = false)
public class WeaponRegistryMixin {
    private static final Logger CYTARA_LOGGER =
        LoggerFactory.getLogger("cytara");
    /**
     * Volatile so a value written on one thread is seen by others; it is never reset, so once the
     * warning has been logged later misses skip it.
     */
    private static volatile boolean cytara$warnedMissingPreset = false;

    @Inject(method = "getAttributes(Lnet/minecraft/world/item/ItemStack;)Lnet/bettercombat/api/WeaponAttributes;",
            at = @At("RETURN"), cancellable = true)
    private static void cytara$applyFist(
            ItemStack itemStack,
            CallbackInfoReturnable<WeaponAttributes> cir) {
        // Boolean.TRUE.equals treats an unset (null) flag as false, so substitution proceeds
        // unless bypass is explicitly on.
        if (Boolean.TRUE.equals(BarehandState.BYPASS.get())) {
            return;
        }

        // Whether Better Combat already found attributes and whether the stack is empty feed the
        // decision with the config flags; a null stack counts as empty.
        boolean hasOriginalAttributes = cir.getReturnValue() != null;
        boolean stackIsEmpty = itemStack == null || itemStack.isEmpty();
        if (!FistDecision.shouldSubstituteFist(
                BarehandState.enabled,
                hasOriginalAttributes,
                stackIsEmpty,
                BarehandState.includeNonWeaponItems,
                HeldItemFilter.isExcluded(itemStack))) {
            return;
        }

        // tryParse returns null for a malformed id instead of throwing, so a bad config value just
        // leaves the original attributes in place.
        ResourceLocation presetId = ResourceLocation.tryParse(BarehandState.presetId);
        if (presetId == null) {
            return;
        }

        AttributesContainer container =
                WeaponRegistryAccessor.cytara$getContainers().get(presetId);
        if (container == null) {
            // Warn once when attributes are loaded but the configured preset
            // is not among them.
            if (!cytara$warnedMissingPreset
                    && !WeaponRegistryAccessor.cytara$getContainers().isEmpty()) {
                cytara$warnedMissingPreset = true;
                CYTARA_LOGGER.warn(
                    "Fist preset '{}' not found in Better Combat weapon attributes; bare-hand combat disabled. Check the 'presetId' config value.",
                    presetId);
            }
            return;
        }

        WeaponAttributes fist = WeaponRegistry.resolveAttributes(
            presetId, container);
        // A preset that resolves to no attacks is not substituted, so the stack keeps whatever
        // Better Combat returned.
        if (fist == null || fist.attacks() == null || fist.attacks().length == 0) {
            return;
        }

        cir.setReturnValue(fist);
    }
}
