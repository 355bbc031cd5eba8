/*
 * Registers two player attributes, bare-hand attack speed and bare-hand attack range, through a
 * deferred register that register binds to the mod bus, and attaches both to the player entity
 * type when the attribute modification event fires. Both are syncable, so their values reach the
 * client. The tick controller reads and modifies these attributes on each connected player.
 */
package com.cytara;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class BarehandAttributes {
    /**
     * Holds the entries until register(modBus) binds it; the holders below resolve only after that
     * registration has run.
     */
    private static final DeferredRegister<Attribute> REGISTRY =
            DeferredRegister.create(Registries.ATTRIBUTE, BarehandBetterCombat.MOD_ID);

    /**
     * Bare-hand attack-rate multiplier: 1.0 vanilla, 2.0 twice as fast, and so on.
     */
    public static final DeferredHolder<Attribute, Attribute> ATTACK_SPEED = REGISTRY.register("barehand_attack_speed",
            () -> new RangedAttribute("attribute.name.cytara.barehand_attack_speed", 1.0, 0.1, 10.0)
                    .setSyncable(true));

    /**
     * Absolute bare-hand reach in blocks: {@code 4.0} means four blocks. It is not a bonus over vanilla and not a
     * multiplier. {@code 0.0} leaves reach alone.
     */
    public static final DeferredHolder<Attribute, Attribute> ATTACK_RANGE = REGISTRY.register("barehand_attack_range",
            () -> new RangedAttribute("attribute.name.cytara.barehand_attack_range", 0.0, 0.0, 16.0)
                    .setSyncable(true));

    private BarehandAttributes() {}

    public static void register(IEventBus modBus) {
        REGISTRY.register(modBus);
        modBus.addListener(BarehandAttributes::onEntityAttributeModification);
    }

    private static void onEntityAttributeModification(EntityAttributeModificationEvent event) {
        // Without these two adds, player.getAttribute returns null for these attributes and the
        // controller's apply returns early and skips them.
        event.add(EntityType.PLAYER, ATTACK_SPEED);
        event.add(EntityType.PLAYER, ATTACK_RANGE);
    }
}
