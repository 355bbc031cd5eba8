/*
 * Acts as a JUnit launcher session listener that boots the test host's Mixin service when the
 * session opens, before discovery, so every game class is transformed on first load.
 */
package com.cytara;

import host.MixinService;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** Boots Mixin before JUnit loads any test class, so no game class loads untransformed. */
public class HostSession implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        try {
            MixinService.boot();
        } catch (IOException e) {
            // Wrapped because the listener method cannot throw a checked exception, so a boot
            // failure surfaces as an unchecked error.
            throw new UncheckedIOException(e);
        }
    }
}
