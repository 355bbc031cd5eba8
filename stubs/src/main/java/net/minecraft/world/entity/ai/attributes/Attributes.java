// Stand-in for Minecraft's Attributes: the two vanilla attributes the runs use.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Attributes {
    /**
     * Neither attribute is made syncable here; the game registers both with setSyncable(true).
     */
    public static final Holder<Attribute> ATTACK_SPEED =
            register("attack_speed", new RangedAttribute("attribute.name.generic.attack_speed", 4.0, 0.0, 1024.0));
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = register("entity_interaction_range",
            new RangedAttribute("attribute.name.player.entity_interaction_range", 3.0, 0.0, 64.0));

    private Attributes() {}

    private static Holder<Attribute> register(String id, Attribute attribute) {
        return Holder.direct(BuiltInRegistries.ATTRIBUTE.register(ResourceLocation.withDefaultNamespace(id), attribute));
    }
}
