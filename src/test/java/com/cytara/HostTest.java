/*
 * Base for the integration tests. Before each test it clears input state an earlier test may have
 * left behind: held keys, queued clicks, an open screen and a stale aim. It then starts the host
 * in a fresh temporary game directory and keeps both the client player and the first server
 * player. After each test it fails if any mixin failed to transform. Helpers write and reload the
 * server config, advance ticks, tap keys and capture standard-error output.
 */
package com.cytara;

import host.Host;
import host.MixinService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Starts a fresh integrated server and client for each test, with the config a test writes. */
public abstract class HostTest {
    @TempDir
    protected Path gameDir;
    protected final Minecraft client = Minecraft.getInstance();
    protected LocalPlayer player;
    protected ServerPlayer serverPlayer;

    @BeforeEach
    void startWorld() throws Exception {
        // These are the keys tests press; releasing them keeps a press still held at the end of
        // one test from carrying into the next.
        for (int key : new int[] {Options.MOUSE_LEFT, Options.MOUSE_RIGHT, GLFW.GLFW_KEY_G}) KeyMapping.release(key);
        for (KeyMapping key : client.options.keyMappings) {
            // consumeClick returns true once per queued click, so the loop drains every one.
            while (key.consumeClick()) {
                // drops clicks an earlier test left
            }
        }
        client.screen = null;
        client.hitResult = null;
        player = Host.start(gameDir);
        serverPlayer = Host.server.getPlayerList().getPlayers().get(0);
    }

    @AfterEach
    void noTransformErrors() {
        // The error list lives for the whole session, so a failure counted here can come from any
        // class first loaded during this test.
        assertEquals(0, MixinService.TRANSFORM_ERRORS.size(), "mixins failed: " + MixinService.TRANSFORM_ERRORS);
    }

    /** Writes serverconfig/cytara-server.toml and reloads it. */
    protected void config(String toml) throws Exception {
        Files.createDirectories(gameDir.resolve("serverconfig"));
        Files.writeString(gameDir.resolve("serverconfig/cytara-server.toml"), toml);
        Host.reloadConfigs();
    }

    protected static void ticks(int n) {
        for (int i = 0; i < n; i++) Host.tick();
    }

    /** A key press and release, as a player's tap. */
    protected static void tap(int key) {
        KeyMapping.press(key);
        KeyMapping.release(key);
    }

    /** What the logger printed while the action ran. */
    protected static String logged(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on so every print reaches the buffer before it is read.
        System.setErr(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            // Restored in finally so a throwing action does not leave stderr redirected for later
            // tests.
            System.setErr(err);
        }
        return out.toString();
    }
}
