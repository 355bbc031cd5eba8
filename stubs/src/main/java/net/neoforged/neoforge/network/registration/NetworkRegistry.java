// Stand-in for NeoForge's NetworkRegistry: registered payloads with their codecs and handlers, and channel checks.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private record Payload<T>(StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {}

    /**
     * One map for both directions and all protocols, keyed by id alone, unlike NeoForge, which
     * keeps registrations per protocol.
     */
    private static final Map<ResourceLocation, Payload<?>> PAYLOADS = new LinkedHashMap<>();

    private NetworkRegistry() {}

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        PAYLOADS.put(type.id(), new Payload<>(codec, handler));
    }

    public static Set<ResourceLocation> channels() { return PAYLOADS.keySet(); }

    /** Whether the peer behind this listener registered the channel. */
    public static boolean hasChannel(ICommonPacketListener listener, ResourceLocation id) {
        return listener.getConnection().channels.contains(id);
    }

    @SuppressWarnings("unchecked")
    private static <T> Payload<T> payload(ResourceLocation id) { return (Payload<T>) PAYLOADS.get(id); }

    public static void encode(CustomPacketPayload payload, ByteBuf buf) {
        NetworkRegistry.<CustomPacketPayload>payload(payload.type().id()).codec().encode(buf, payload);
    }

    public static CustomPacketPayload decode(ResourceLocation id, ByteBuf buf) {
        return NetworkRegistry.<CustomPacketPayload>payload(id).codec().decode(buf);
    }

    public static void handle(ResourceLocation id, ByteBuf buf, IPayloadContext context) {
        // The handler runs at once on the caller's thread, where NeoForge by default runs payload
        // handlers on the main thread.
        NetworkRegistry.<CustomPacketPayload>payload(id).handler().handle(decode(id, buf), context);
    }
}
