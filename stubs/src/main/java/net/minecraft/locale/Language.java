// Stand-in for Minecraft's Language: en_us from every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public final class Language {
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            // Reads every en_us file whatever language is chosen; the game client loads the
            // selected language.
            ResourceManager.listResources("assets", "lang").forEach((ResourceLocation id, String json) -> {
                if (id.getPath().equals("en_us")) instance.entries.putAll(new Gson().<Map<String, String>>fromJson(json, Map.class));
            });
        }
        return instance;
    }

    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }
}
