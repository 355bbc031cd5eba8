/*
 * Exposes Better Combat's static preset map through a Mixin accessor, so code outside
 * WeaponRegistry can look up an attributes container by preset id.
 */
package com.cytara.mixin;

import java.util.Map;

import net.bettercombat.api.AttributesContainer;
import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads Better Combat's loaded presets, keyed by preset id.
 */
@Mixin(value = WeaponRegistry.class, remap = false)
public interface WeaponRegistryAccessor {
    @Accessor("containers")
    static Map<ResourceLocation, AttributesContainer> cytara$getContainers() {
        // Mixin replaces this body with a read of the field, so the throw only runs if the
        // accessor was never applied.
        throw new AssertionError();
    }
}
