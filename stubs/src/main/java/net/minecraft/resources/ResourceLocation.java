// Stand-in for Minecraft's ResourceLocation: a namespaced id.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        ResourceLocation id = tryParse(namespace + ":" + path);
        // Throws IllegalArgumentException here, where the game throws its own
        // ResourceLocationException.
        if (id == null) throw new IllegalArgumentException("Invalid resource location " + namespace + ":" + path);
        return id;
    }

    public static ResourceLocation withDefaultNamespace(String path) { return fromNamespaceAndPath("minecraft", path); }

    public static ResourceLocation parse(String id) {
        ResourceLocation parsed = tryParse(id);
        if (parsed == null) throw new IllegalArgumentException("Invalid resource location " + id);
        return parsed;
    }

    /** Null for an id with characters outside [a-z0-9_.-] (namespace) or [a-z0-9_./-] (path). */
    public static ResourceLocation tryParse(String id) {
        int colon = id.indexOf(':');
        String namespace = colon < 0 || colon == 0 ? "minecraft" : id.substring(0, colon);
        String path = id.substring(colon + 1);
        return namespace.matches("[a-z0-9_.-]+") && path.matches("[a-z0-9_./-]+")
                ? new ResourceLocation(namespace, path) : null;
    }

    public String getNamespace() { return namespace; }

    public String getPath() { return path; }

    @Override
    public String toString() { return namespace + ":" + path; }
}
