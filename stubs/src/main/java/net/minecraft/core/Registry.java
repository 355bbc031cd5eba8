// Stand-in for Minecraft's Registry: ids to values and back.
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new HashMap<>();

    public <V extends T> V register(ResourceLocation id, V value) {
        if (byId.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate registration " + id);
        keys.put(value, id);
        return value;
    }

    /**
     * Unknown ids or values give null; Minecraft's item registry gives air.
     */
    public ResourceLocation getKey(T value) { return keys.get(value); }

    public T get(ResourceLocation id) { return byId.get(id); }
}
