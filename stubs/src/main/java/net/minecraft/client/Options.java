// Stand-in for Minecraft's Options: the attack and use keys and the controls list.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public static final int MOUSE_LEFT = -100, MOUSE_RIGHT = -99;
    public final KeyMapping keyAttack = new KeyMapping("key.attack", MOUSE_LEFT, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", MOUSE_RIGHT, "key.categories.gameplay");
    /**
     * Only two mappings are listed, unlike Minecraft's Options, which lists every key mapping.
     */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyAttack, keyUse));
}
