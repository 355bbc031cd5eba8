// Stand-in for Minecraft's DamageSource.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Holds no causing entity, unlike Minecraft's, which stores it besides the direct one.
 */
public class DamageSource {
    private final DamageType type;
    private final Entity directEntity;
    private final Vec3 position;

    public DamageSource(DamageType type, Entity directEntity, Vec3 position) {
        this.type = type;
        this.directEntity = directEntity;
        this.position = position;
    }

    public boolean is(TagKey<DamageType> tag) { return type.tags().contains(tag); }

    public Entity getDirectEntity() { return directEntity; }

    /** Where the damage came from: its given position, else its direct entity's. */
    public Vec3 getSourcePosition() {
        return position != null ? position : directEntity != null ? directEntity.position() : null;
    }
}
