// Stand-in host: does for the mod what NeoForge and the game do once Mixin is booted (MixinService.boot): it
// constructs the @Mod class, registers its @EventBusSubscriber classes, posts the registration and setup
// events, and runs an integrated server and a client in this JVM.
package host;

import com.electronwill.nightconfig.core.Config;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class Host {
    public static IEventBus modBus;
    public static ModContainer container;
    public static MinecraftServer server;
    public static Path gameDir;

    private Host() {}

    /** Boots, then loads the mod as NeoForge does on a client. */
    public static synchronized void load() throws Exception {
        if (modBus != null) return;
        MixinService.boot();
        container = new ModContainer(MixinService.modId);
        // Vanilla's bootstrap: its items are registered before any mod or data loads.
        MethodHandles.lookup().ensureInitialized(Items.class);
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        List<Class<?>> subscribers = new ArrayList<>();
        try (Stream<Path> files = Files.walk(MixinService.modRoot)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                ClassNode node = new ClassNode();
                try (var in = Files.newInputStream(file)) {
                    new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
                }
                for (AnnotationNode a : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                    String annotation = Type.getType(a.desc).getClassName();
                    if (annotation.equals(Mod.class.getName())) {
                        // Only a constructor taking (IEventBus, ModContainer) is looked up, while
                        // NeoForge also accepts other parameter sets, such as one with Dist or
                        // none.
                        Class.forName(node.name.replace('/', '.')).getConstructor(IEventBus.class, ModContainer.class)
                                .newInstance(modBus, container);
                    } else if (annotation.equals(EventBusSubscriber.class.getName())) {
                        subscribers.add(Class.forName(node.name.replace('/', '.')));
                    }
                }
            }
        }
        for (Class<?> subscriber : subscribers) {
            if (!Arrays.asList(subscriber.getAnnotation(EventBusSubscriber.class).value()).contains(FMLEnvironment.dist)) continue;
            boolean modEvents = Arrays.stream(subscriber.getMethods()).filter(m -> m.isAnnotationPresent(SubscribeEvent.class))
                    .map(Method::getParameterTypes).anyMatch(p -> IModBusEvent.class.isAssignableFrom(p[0]));
            (modEvents ? modBus : NeoForge.EVENT_BUS).register(subscriber);
        }
        modBus.post(new RegisterEvent());
        modBus.post(new EntityAttributeModificationEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent(Minecraft.getInstance().options));
        modBus.post(new FMLClientSetupEvent()).work.forEach(Runnable::run);
        PlayerAnimationRegistry.load();
    }

    /**
     * Starts a new integrated server with the SERVER configs read from gameDir/serverconfig and the data on the
     * class path, and joins this client's player to it over a loopback connection.
     */
    public static LocalPlayer start(Path gameDir) throws Exception {
        load();
        stop();
        Host.gameDir = gameDir;
        server = new MinecraftServer();
        WeaponRegistry.loadAttributes();
        loadConfigs(false);

        Connection serverEnd = new Connection();
        Connection clientEnd = new Connection();
        serverEnd.peer = clientEnd;
        clientEnd.peer = serverEnd;
        serverEnd.channels.addAll(NetworkRegistry.channels());
        clientEnd.channels.addAll(NetworkRegistry.channels());
        ServerPlayer serverPlayer = join(serverEnd);
        Minecraft client = Minecraft.getInstance();
        client.level = new ClientLevel();
        client.gameMode = new MultiPlayerGameMode(client.level);
        client.connection = new ClientPacketListener(clientEnd);
        client.player = new LocalPlayer(client.level);
        client.player.uuid = serverPlayer.uuid;
        client.level.entities.add(client.player);
        clientEnd.player = client.player;
        return client.player;
    }

    /** Re-reads the SERVER configs, as a changed file does. */
    public static void reloadConfigs() throws IOException { loadConfigs(true); }

    private static void loadConfigs(boolean reload) throws IOException {
        for (ModConfig config : container.configs) {
            if (config.getType() != ModConfig.Type.SERVER) continue;
            Path file = gameDir.resolve("serverconfig").resolve(config.getFileName());
            // A missing file gives an empty in-memory config and nothing is written to disk,
            // whereas NeoForge creates the file with the spec's defaults.
            config.getSpec().acceptConfig(Files.exists(file)
                    ? MixinService.read(file.toUri().toURL()) : Config.inMemory());
            modBus.post(reload ? new ModConfigEvent.Reloading(config) : new ModConfigEvent.Loading(config));
        }
    }

    public record Remote(ServerPlayer server, AbstractClientPlayer client) {}

    /** Another player whose client is elsewhere: its connection keeps what it is sent; the client sees a copy. */
    public static Remote joinRemote(boolean peerHasChannels) {
        Connection connection = new Connection();
        if (peerHasChannels) connection.channels.addAll(NetworkRegistry.channels());
        ServerPlayer player = join(connection);
        Minecraft client = Minecraft.getInstance();
        AbstractClientPlayer copy = new AbstractClientPlayer(client.level);
        copy.uuid = player.uuid;
        client.level.entities.add(copy);
        return new Remote(player, copy);
    }

    private static ServerPlayer join(Connection connection) {
        ServerPlayer player = new ServerPlayer(server.overworld, connection);
        server.getPlayerList().getPlayers().add(player);
        server.overworld.entities.add(player);
        return player;
    }

    public static void track(ServerPlayer viewer, ServerPlayer subject, boolean tracking) {
        NeoForge.EVENT_BUS.post(tracking ? new PlayerEvent.StartTracking(viewer, subject)
                : new PlayerEvent.StopTracking(viewer, subject));
    }

    public static void leave(ServerPlayer player) {
        server.getPlayerList().getPlayers().remove(player);
        server.overworld.entities.remove(player);
        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(player, server.overworld));
    }

    /** One server tick, then one client tick. */
    public static void tick() {
        // Both ticks run in turn on the caller's thread, while the game ticks its integrated
        // server on a thread of its own.
        server.tick();
        Minecraft.getInstance().tick();
    }

    /** Stops the server and unloads the client level. */
    public static void stop() {
        Minecraft client = Minecraft.getInstance();
        if (server != null) server.stop();
        if (client.level != null) NeoForge.EVENT_BUS.post(new LevelEvent.Unload(client.level));
        server = null;
        client.disconnect();
    }
}
