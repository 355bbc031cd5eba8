// Stand-in for NeoForge's DeferredHolder: a registry entry bound when the RegisterEvent runs.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceLocation id;
    private T value;

    DeferredHolder(ResourceLocation id) { this.id = id; }

    /**
     * Only set by DeferredRegister here, where NeoForge's holder resolves itself from the registry
     * by key.
     */
    void bind(T value) { this.value = value; }

    public ResourceLocation getId() { return id; }

    @Override
    public R value() { return get(); }

    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("Registry entry not present: " + id);
        return value;
    }
}
