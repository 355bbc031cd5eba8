// Stand-in for Minecraft's ClientboundDamageEventPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public record ClientboundDamageEventPacket(int entityId, DamageType sourceType, int sourceDirectId, Vec3 sourcePosition) {
    public DamageSource getSource(Level level) {
        // Has no cause entity here, unlike the game's packet.
        return new DamageSource(sourceType, level.getEntity(sourceDirectId), sourcePosition);
    }
}
