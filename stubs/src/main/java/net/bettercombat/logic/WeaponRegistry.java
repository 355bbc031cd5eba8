// Stand-in for Better Combat's WeaponRegistry: every data/*/weapon_attributes/*.json on the class path, parents
// resolved, and the items they name.
package net.bettercombat.logic;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.bettercombat.api.AttributesContainer;
import net.bettercombat.api.WeaponAttributes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;

public final class WeaponRegistry {
    private static final Map<ResourceLocation, AttributesContainer> containers = new HashMap<>();
    private static final Map<ResourceLocation, WeaponAttributes> registrations = new HashMap<>();

    private WeaponRegistry() {}

    public static void loadAttributes() {
        containers.clear();
        registrations.clear();
        ResourceManager.listResources("data", "weapon_attributes")
                .forEach((id, json) -> containers.put(id, new Gson().fromJson(json, AttributesContainer.class)));
        containers.forEach((id, container) -> {
            if (BuiltInRegistries.ITEM.get(id) != null) registrations.put(id, resolveAttributes(id, container));
        });
    }

    public static WeaponAttributes getAttributes(ItemStack stack) {
        return stack == null ? null : registrations.get(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    /** The container's attributes over those of its parents: each field from the nearest file that sets it. */
    public static WeaponAttributes resolveAttributes(ResourceLocation id, AttributesContainer container) {
        WeaponAttributes resolved = container.attributes();
        for (AttributesContainer c = container; c.parent() != null; ) {
            c = containers.get(ResourceLocation.parse(c.parent()));
            if (c == null) return null;
            WeaponAttributes parent = c.attributes();
            resolved = resolved == null ? parent : parent == null ? resolved : new WeaponAttributes(
                    resolved.attack_range() != null ? resolved.attack_range() : parent.attack_range(),
                    resolved.two_handed() != null ? resolved.two_handed() : parent.two_handed(),
                    resolved.attacks() != null ? resolved.attacks() : parent.attacks());
        }
        return resolved;
    }
}
