// Stand-in for Minecraft's EntityType, holding the attributes its entities start with.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public class EntityType<T extends Entity> {
    /**
     * Players get only these two attributes, not the game's full player set.
     */
    public static final EntityType<Player> PLAYER =
            new EntityType<>(List.of(Attributes.ATTACK_SPEED, Attributes.ENTITY_INTERACTION_RANGE));

    public final List<Holder<Attribute>> attributes;

    private EntityType(List<Holder<Attribute>> attributes) { this.attributes = new ArrayList<>(attributes); }
}
