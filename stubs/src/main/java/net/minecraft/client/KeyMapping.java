// Stand-in for Minecraft's KeyMapping: key presses counted as clicks, and held state.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final int key;
    private int clickCount;
    private boolean down;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        ALL.add(this);
    }

    /** A key goes down: every mapping bound to it counts a click and is held. */
    public static void press(int key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) {
                mapping.clickCount++;
                mapping.down = true;
            }
        }
    }

    public static void release(int key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) mapping.down = false;
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() { return down; }

    public String getName() { return name; }
}
