/*
 * Each client sends its own flag byte to the server. The server masks it to three bits, stores it
 * per player UUID and forwards a snapshot to every player currently tracking that player. Server
 * state pairs each subject's last flags with its set of viewers; tracking events fill and empty
 * that set, and the state is dropped when the player leaves a level or the server stops. A viewer
 * that starts tracking gets the stored nonzero flags at once, so later changes only need to reach
 * existing viewers. Clients keep received flags in a map tied to the current level. The lifecycle
 * listeners only run after register() is called, while payloads are registered through the
 * annotated subscriber.
 */
package com.cytara.animation;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.Connection;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Relays per-player animation flags to the players tracking them using custom payloads. */
@EventBusSubscriber(modid = "cytara")
public final class AnimationNetwork {
	/**
	 * Keyed by the subject player's UUID; relay and startTracking create entries on demand.
	 */
	private static final Map<UUID, TrackedState> SERVER_STATES = new HashMap<>();
	/**
	 * Makes a second register call add no duplicate listeners; register is synchronized, so the
	 * check and the set happen together.
	 */
	private static boolean registered;

	private AnimationNetwork() {}

	public static synchronized void register() {
		if (registered) return;
		registered = true;

		IEventBus bus = NeoForge.EVENT_BUS;
		bus.addListener(AnimationNetwork::startTracking);
		bus.addListener(AnimationNetwork::stopTracking);
		bus.addListener(AnimationNetwork::removePlayer);
		bus.addListener(AnimationNetwork::serverStopped);

		// Client listeners are added only on the physical client.
		if (FMLEnvironment.dist.isClient()) Client.register();
	}

	@SubscribeEvent
	public static void registerPayloads(RegisterPayloadHandlersEvent event) {
		// Version "1" with optional() lets the channel be missing on the other side, which is why
		// sendSnapshot and Client.send check hasChannel before sending.
		PayloadRegistrar registrar = event.registrar("1").optional();
		registrar.playToServer(Request.TYPE, Request.CODEC, (packet, context) -> {
			// Requests whose context carries no server player are ignored.
			if (context.player() instanceof ServerPlayer sender) {
				relay(sender, packet.flags());
			}
		});
		registrar.playToClient(Snapshot.TYPE, Snapshot.CODEC, (packet, context) -> {
			// The dist check keeps the Client code path from running outside the physical client.
			if (FMLEnvironment.dist.isClient()) Client.receive(context.connection(), packet);
		});
	}

	/** Sends this client player's flags to the server when they changed since the last send. */
	public static void send(byte flags) {
		if (FMLEnvironment.dist.isClient()) Client.send(flags);
	}

	/** Returns the synced flags of another client player; zero on the server and for the local player. */
	public static byte getFlags(Player player) {
		return player.level().isClientSide() ? Client.getFlags(player) : 0;
	}

	public static void clearClient() {
		if (FMLEnvironment.dist.isClient()) Client.clear();
	}

	/**
	 * Keeps only the low three bits, so 0x0F becomes 7 and 8 becomes 0; every stored or forwarded
	 * value passes through here first.
	 */
	private static byte sanitize(byte flags) {
		return (byte) (flags & 7);
	}

	private static void relay(ServerPlayer sender, byte requestedFlags) {
		UUID id = sender.getUUID();
		// Drops requests from dead players, or from a ServerPlayer object that is no longer the
		// player list's current entry for that UUID.
		if (!sender.isAlive() || sender.serverLevel().getServer().getPlayerList().getPlayer(id) != sender) return;
		byte flags = sanitize(requestedFlags);
		TrackedState state = SERVER_STATES.computeIfAbsent(id, ignored -> new TrackedState());
		// Unchanged flags send nothing; a first request of 0 equals the default 0 in a new
		// TrackedState, so it is not relayed either.
		if (state.flags == flags) return;
		state.flags = flags;
		Snapshot snapshot = new Snapshot(id, flags);
		// Only existing viewers are told here; players who start tracking later get the stored
		// value from startTracking.
		for (ServerPlayer viewer : state.viewers) sendSnapshot(viewer, snapshot);
	}

	private static void startTracking(PlayerEvent.StartTracking event) {
		// Both target and viewer must be server players, and a player tracking itself is skipped.
		if (!(event.getTarget() instanceof ServerPlayer subject) || !(event.getEntity() instanceof ServerPlayer viewer)
				|| viewer == subject) {
			return;
		}
		UUID id = subject.getUUID();
		TrackedState state = SERVER_STATES.computeIfAbsent(id, ignored -> new TrackedState());
		// add returns false for a viewer already in the set, so no duplicate snapshot goes out;
		// zero flags are not sent because clients read a missing entry as 0.
		if (state.viewers.add(viewer) && state.flags != 0 && subject.isAlive()) {
			sendSnapshot(viewer, new Snapshot(id, state.flags));
		}
	}

	private static void stopTracking(PlayerEvent.StopTracking event) {
		if (!(event.getTarget() instanceof ServerPlayer subject) || !(event.getEntity() instanceof ServerPlayer viewer)) {
			return;
		}
		TrackedState state = SERVER_STATES.get(subject.getUUID());
		// With no entry, no state was ever made for this subject, so there is nothing to remove.
		if (state != null) state.viewers.remove(viewer);
	}

	private static void removePlayer(EntityLeaveLevelEvent event) {
		// Leaving any level drops the whole entry, viewers included, so the next request or
		// tracking event starts from flags 0 and an empty viewer set.
		if (event.getEntity() instanceof ServerPlayer player) SERVER_STATES.remove(player.getUUID());
	}

	private static void serverStopped(ServerStoppedEvent event) {
		SERVER_STATES.clear();
	}

	private static void sendSnapshot(ServerPlayer viewer, Snapshot packet) {
		// Skips viewers whose connection lacks the optional snapshot channel.
		if (NetworkRegistry.hasChannel(viewer.connection, Snapshot.TYPE.id())) {
			PacketDistributor.sendToPlayer(viewer, packet);
		}
	}

	private record Request(byte flags) implements CustomPacketPayload {
		private static final Type<Request> TYPE = new Type<>(
				ResourceLocation.fromNamespaceAndPath("cytara", "animation_flags_request"));
		private static final StreamCodec<ByteBuf, Request> CODEC =
				ByteBufCodecs.BYTE.map(Request::new, Request::flags);
		@Override public Type<Request> type() {
			return TYPE;
		}
	}

	private record Snapshot(UUID subject, byte flags) implements CustomPacketPayload {
		private static final Type<Snapshot> TYPE = new Type<>(
				ResourceLocation.fromNamespaceAndPath("cytara", "animation_flags_snapshot"));
		private static final StreamCodec<ByteBuf, Snapshot> CODEC = StreamCodec.composite(
				UUIDUtil.STREAM_CODEC, Snapshot::subject,
				ByteBufCodecs.BYTE, Snapshot::flags,
				Snapshot::new);
		@Override public Type<Snapshot> type() {
			return TYPE;
		}
	}

	private static final class Client {
		/**
		 * Flags of other players by UUID for the current level only; zero values are removed
		 * rather than stored.
		 */
		private static final Map<UUID, Byte> REMOTE_FLAGS = new HashMap<>();
		/**
		 * The level the map belongs to; useLevel clears everything when the client's level differs
		 * from it.
		 */
		private static ClientLevel level;
		private static LocalPlayer lastPlayer;
		/**
		 * -1 never equals a sanitized value (0 to 7), so the next send after a reset always goes
		 * out.
		 */
		private static byte lastSent = -1;

		private static void register() {
			IEventBus bus = NeoForge.EVENT_BUS;
			bus.addListener(Client::entityLeft);
			bus.addListener(Client::levelUnloaded);
		}

		private static void entityLeft(EntityLeaveLevelEvent event) {
			// Only removals from the tracked client level count, so events from other levels leave
			// the map alone.
			if (event.getLevel().isClientSide() && event.getLevel() == level
					&& event.getEntity() instanceof Player player) {
				REMOTE_FLAGS.remove(player.getUUID());
			}
		}

		private static void levelUnloaded(LevelEvent.Unload event) {
			if (event.getLevel() instanceof ClientLevel unloaded && unloaded == level) clear();
		}

		private static void receive(Connection connection, Snapshot packet) {
			Minecraft client = Minecraft.getInstance();
			ClientPacketListener listener = client.getConnection();
			// Drops snapshots that arrive on a connection other than the current one, or when no
			// level is loaded.
			if (listener == null || listener.getConnection() != connection || client.level == null) return;
			useLevel(client.level);
			// Masked again on receipt; zero removes the entry, so a snapshot carrying 8 masks to 0
			// and clears that player.
			byte flags = sanitize(packet.flags());
			if (flags == 0) REMOTE_FLAGS.remove(packet.subject());
			else REMOTE_FLAGS.put(packet.subject(), flags);
		}

		private static void send(byte requestedFlags) {
			Minecraft client = Minecraft.getInstance();
			useLevel(client.level);
			LocalPlayer player = client.player;
			ClientPacketListener listener = client.getConnection();
			if (player == null || player.level() != level || !player.isAlive() || listener == null
					|| !NetworkRegistry.hasChannel(listener, Request.TYPE.id())) {
				return;
			}
			// A new LocalPlayer instance resets lastSent, so its first flags are sent even if they
			// equal the old player's.
			if (lastPlayer != player) {
				lastPlayer = player;
				lastSent = -1;
			}
			byte flags = sanitize(requestedFlags);
			if (lastSent != flags) {
				PacketDistributor.sendToServer(new Request(flags));
				lastSent = flags;
			}
		}

		private static byte getFlags(Player player) {
			Minecraft client = Minecraft.getInstance();
			useLevel(client.level);
			// The local player, players in another level and dead players all read as 0.
			if (player == client.player || player.level() != level || !player.isAlive()) return 0;
			return REMOTE_FLAGS.getOrDefault(player.getUUID(), (byte) 0);
		}

		private static void useLevel(ClientLevel current) {
			if (level != current) {
				// Clearing before assigning drops the old level's flags, lastPlayer and lastSent;
				// passing null clears everything and leaves level null.
				clear();
				level = current;
			}
		}

		private static void clear() {
			REMOTE_FLAGS.clear();
			level = null;
			lastPlayer = null;
			lastSent = -1;
		}
	}

	private static final class TrackedState {
		/**
		 * Players currently tracking this subject, kept up to date by startTracking and
		 * stopTracking.
		 */
		private final Set<ServerPlayer> viewers = new HashSet<>();
		private byte flags;
	}
}
