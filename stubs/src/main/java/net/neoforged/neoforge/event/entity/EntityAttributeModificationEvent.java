// Stand-in for NeoForge's EntityAttributeModificationEvent: adds attributes to an entity type's defaults.
package net.neoforged.neoforge.event.entity;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class EntityAttributeModificationEvent extends Event implements IModBusEvent {
    /**
     * Accepts any entity type, where NeoForge's add takes only living entity types.
     */
    public void add(EntityType<?> type, Holder<Attribute> attribute) { type.attributes.add(attribute); }
}
