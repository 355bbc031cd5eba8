// Stand-in for Minecraft's ClientPacketListener.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;

public class ClientPacketListener implements ICommonPacketListener {
    private final Connection connection;

    public ClientPacketListener(Connection connection) { this.connection = connection; }

    @Override
    public Connection getConnection() { return connection; }

    /** Vanilla starts the hurt animation of the damaged entity. */
    public void handleDamageEvent(ClientboundDamageEventPacket packet) {
        // Only hurtTime is set here; vanilla hands the event to the entity, which also plays its
        // hurt sound.
        if (Minecraft.getInstance().level.getEntity(packet.entityId()) instanceof LivingEntity entity) {
            entity.hurtTime = 10;
        }
    }
}
