// Stand-in for Minecraft's resource manager: lists {root}/{namespace}/{folder}/*.json across the class path,
// in folders and in jars, as the game lists the resources and data of its packs.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public final class ResourceManager {
    private ResourceManager() {}

    public static Map<ResourceLocation, String> listResources(String root, String folder) {
        Map<ResourceLocation, String> found = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(ResourceManager.class.getClassLoader().getResources(root))) {
                // Depth 3 reaches only files directly in the folder, and ids drop the folder and
                // .json, unlike the game's recursive listing, whose ids keep both.
                try (Stream<Path> files = Files.walk(path(url), 3)) {
                    for (Path file : files.toList()) {
                        int n = file.getNameCount();
                        if (n >= 3 && file.getName(n - 2).toString().equals(folder) && file.toString().endsWith(".json")) {
                            String name = file.getFileName().toString();
                            found.put(ResourceLocation.fromNamespaceAndPath(file.getName(n - 3).toString(),
                                    name.substring(0, name.length() - 5)), Files.readString(file));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    /** The path behind a class path URL, opening the jar it lies in when needed. */
    public static Path path(URL url) throws IOException {
        try {
            URI uri = url.toURI();
            if (!uri.getScheme().equals("jar")) return Path.of(uri);
            try {
                FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException ignored) {
                // opened by an earlier listing
            }
            return Path.of(uri);
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }
}
