// Stand-in for Minecraft's AttributeInstance: a base value and modifiers by id.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.getDefaultValue();
    }

    public double getBaseValue() { return baseValue; }

    /**
     * No dirty mark or sync follows, unlike the game, which flags a changed base value for
     * syncing.
     */
    public void setBaseValue(double baseValue) { this.baseValue = baseValue; }

    public AttributeModifier getModifier(ResourceLocation id) { return modifiers.get(id); }

    public void removeModifier(ResourceLocation id) { modifiers.remove(id); }

    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied: " + modifier.id());
        }
    }

    /** (base + ADD_VALUE) * (1 + sum of ADD_MULTIPLIED_BASE) * product of (1 + ADD_MULTIPLIED_TOTAL), clamped. */
    public double getValue() {
        double added = baseValue;
        double base = 1.0;
        double total = 1.0;
        for (AttributeModifier m : modifiers.values()) {
            switch (m.operation()) {
                case ADD_VALUE -> added += m.amount();
                case ADD_MULTIPLIED_BASE -> base += m.amount();
                case ADD_MULTIPLIED_TOTAL -> total *= 1.0 + m.amount();
            }
        }
        return attribute.sanitizeValue(added * base * total);
    }
}
