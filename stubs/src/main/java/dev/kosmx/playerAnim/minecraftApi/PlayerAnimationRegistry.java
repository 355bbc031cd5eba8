// Stand-in for playerAnimator's PlayerAnimationRegistry: every assets/*/player_animation/*.json on the class path.
package dev.kosmx.playerAnim.minecraftApi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public final class PlayerAnimationRegistry {
    private static final Map<ResourceLocation, KeyframeAnimation> ANIMATIONS = new HashMap<>();

    private PlayerAnimationRegistry() {}

    public static KeyframeAnimation getAnimation(ResourceLocation id) { return ANIMATIONS.get(id); }

    public static void load() {
        ANIMATIONS.clear();
        // Only the emote's tick fields are read and its moves are dropped, unlike playerAnimator,
        // which parses the whole clip.
        ResourceManager.listResources("assets", "player_animation").forEach((id, json) -> {
            JsonObject emote = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("emote");
            int end = emote.get("endTick").getAsInt();
            ANIMATIONS.put(id, new KeyframeAnimation(emote.has("beginTick") ? emote.get("beginTick").getAsInt() : 0, end,
                    emote.has("stopTick") ? emote.get("stopTick").getAsInt() : end + 1,
                    emote.has("isLoop") && emote.get("isLoop").getAsBoolean(),
                    emote.has("returnTick") ? emote.get("returnTick").getAsInt() : 0));
        });
    }
}
