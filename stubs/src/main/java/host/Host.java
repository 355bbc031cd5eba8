// Stand-in host: does for the mod what NeoForge and the game do. It boots real Mixin with the configs the
// mod's neoforge.mods.toml lists, constructs the @Mod class, registers its @EventBusSubscriber classes, posts
// the registration and setup events, and runs an integrated server and a client in this JVM.
package host;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import net.bettercombat.logic.WeaponRegistry;
import net.bytebuddy.agent.ByteBuddyAgent;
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
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Host {
    private static final List<String> UNTRANSFORMED = List.of("java/", "javax/", "jdk/", "sun/", "com/sun/",
            "org/spongepowered/", "org/objectweb/asm/", "com/google/common/", "net/bytebuddy/");
    /** Every exception a class transformation threw; the JVM would otherwise load the class unchanged. */
    public static final List<Throwable> TRANSFORM_ERRORS = Collections.synchronizedList(new ArrayList<>());
    public static final List<String> MIXIN_CONFIGS = new ArrayList<>();
    public static IEventBus modBus;
    public static ModContainer container;
    public static MinecraftServer server;
    public static Path gameDir;
    private static Path modRoot;

    private Host() {}

    /** Boots Mixin before any game class loads, so that every target passes through it. */
    public static synchronized void boot() throws IOException {
        if (modRoot != null) return;
        URL toml = Host.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        modRoot = ResourceManager.path(toml).getParent().getParent();
        UnmodifiableConfig mods = read(toml);
        container = new ModContainer(mods.<List<Config>>get("mods").get(0).get("modId"));
        for (Config mixin : mods.<List<Config>>getOrElse("mixins", List.of())) MIXIN_CONFIGS.add(mixin.get("config"));

        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        MIXIN_CONFIGS.forEach(Mixins::addConfiguration);
        MixinService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = MixinService.transformerFactory.createTransformer();
        ByteBuddyAgent.install().addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                    byte[] bytes) {
                if (name == null || UNTRANSFORMED.stream().anyMatch(name::startsWith)) return null;
                try {
                    return transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                } catch (Throwable t) {
                    t.printStackTrace();
                    TRANSFORM_ERRORS.add(t);
                    return null;
                }
            }
        });
    }

    private static UnmodifiableConfig read(URL url) throws IOException {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new TomlParser().parse(reader);
        }
    }

    /** Boots, then loads the mod as NeoForge does on a client. */
    public static synchronized void load() throws Exception {
        if (modBus != null) return;
        boot();
        // Vanilla's bootstrap: its items are registered before any mod or data loads.
        MethodHandles.lookup().ensureInitialized(Items.class);
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        List<Class<?>> subscribers = new ArrayList<>();
        try (Stream<Path> files = Files.walk(modRoot)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                ClassNode node = new ClassNode();
                try (var in = Files.newInputStream(file)) {
                    new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
                }
                for (AnnotationNode a : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                    Class<?> type = a.desc.equals("L" + Mod.class.getName().replace('.', '/') + ";") ? Mod.class
                            : a.desc.equals("L" + EventBusSubscriber.class.getName().replace('.', '/') + ";")
                            ? EventBusSubscriber.class : null;
                    if (type == Mod.class) {
                        Class.forName(node.name.replace('/', '.')).getConstructor(IEventBus.class, ModContainer.class)
                                .newInstance(modBus, container);
                    } else if (type != null) {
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
            config.getSpec().acceptConfig(Files.exists(file)
                    ? read(file.toUri().toURL()) : Config.inMemory());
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
        server.tick();
        Minecraft.getInstance().tick();
    }

    /** Stops the server and unloads the client level. */
    public static void stop() {
        Minecraft client = Minecraft.getInstance();
        if (server != null) server.stop();
        if (client.level != null) NeoForge.EVENT_BUS.post(new LevelEvent.Unload(client.level));
        server = null;
        client.level = null;
        client.player = null;
    }
}
