// Stand-in for Minecraft's Connection: payloads cross it as bytes through their codec. The integrated
// server's end and the client's end are each other's peer; the connection of a player whose client is
// elsewhere has no peer and keeps what was sent to it.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class Connection implements IPayloadContext {
    /** The channels the peer registered. */
    public final Set<ResourceLocation> channels = new HashSet<>();
    public final List<CustomPacketPayload> received = new ArrayList<>();
    public Connection peer;
    public Player player;

    public void send(CustomPacketPayload payload) {
        ByteBuf buf = Unpooled.buffer();
        NetworkRegistry.encode(payload, buf);
        // Delivery and handling happen at once, inside send, unlike the game, which queues packets
        // on a Netty channel.
        if (peer != null) peer.receive(payload.type().id(), buf);
        else received.add(NetworkRegistry.decode(payload.type().id(), buf));
    }

    /** Bytes of a payload arriving at this end, handled with this end as context. */
    public void receive(ResourceLocation id, ByteBuf buf) { NetworkRegistry.handle(id, buf, this); }

    @Override
    public Player player() { return player; }

    @Override
    public Connection connection() { return this; }
}
