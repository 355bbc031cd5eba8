/*
 * Checks mod startup. It reads the first Mixin config from the classpath and, for every listed
 * mixin, uses reflection to check that each target class either implements the mixin interface or
 * carries a method merged from it. It then checks the server config registration, the two
 * bare-hand attributes, the two network channels, the combat-mode key binding and its
 * translations, the player's combat animation layer, and that the tick listener applies the speed
 * multiplier.
 */
package com.cytara;

import host.Host;
import host.MixinService;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LoadTest extends HostTest {
    @Test
    void loadsTheModAndAppliesEveryMixin() throws Exception {
        JsonObject config = JsonParser.parseReader(new InputStreamReader(
                getClass().getClassLoader().getResourceAsStream(MixinService.MIXIN_CONFIGS.get(0)))).getAsJsonObject();
        List<String> mixins = new ArrayList<>();
        config.getAsJsonArray("mixins").forEach(e -> mixins.add(e.getAsString()));
        config.getAsJsonArray("client").forEach(e -> mixins.add(e.getAsString()));
        // Eleven across the common and client lists, so this fails if a mixin is added or removed
        // without updating the count.
        assertEquals(11, mixins.size());
        for (String name : mixins) {
            // Names in the config are relative to its package field.
            String mixin = config.get("package").getAsString() + "." + name;
            for (Class<?> target : targets(mixin)) {
                // Accessor mixins show up as an added interface, and injector mixins leave methods
                // marked @MixinMerged that name their mixin, so either sign counts as applied.
                boolean applied = target.getInterfaces().length > 0 && Arrays.asList(target.getInterfaces()).stream()
                        .anyMatch(i -> i.getName().equals(mixin))
                        || Arrays.stream(target.getDeclaredMethods()).map(m -> m.getAnnotation(MixinMerged.class))
                                .anyMatch(a -> a != null && a.mixin().equals(mixin));
                assertTrue(applied, mixin + " did not apply to " + target.getName() + Arrays.toString(target.getDeclaredMethods()));
            }
        }

        // The first config the container holds must be the server one built from Config.SPEC.
        assertEquals(ModConfig.Type.SERVER, Host.container.configs.get(0).getType());
        assertEquals(Config.SPEC, Host.container.configs.get(0).getSpec());
        for (String id : List.of("barehand_attack_speed", "barehand_attack_range")) {
            assertTrue(BuiltInRegistries.ATTRIBUTE.get(ResourceLocation.fromNamespaceAndPath("cytara", id)) instanceof RangedAttribute);
        }
        assertTrue(NetworkRegistry.channels().containsAll(List.of(
                ResourceLocation.parse("cytara:animation_flags_request"), ResourceLocation.parse("cytara:animation_flags_snapshot"))));
        assertTrue(client.options.keyMappings.stream().map(KeyMapping::getName).anyMatch("key.cytara.combat_mode"::equals));
        for (String key : List.of("key.cytara.combat_mode", "key.categories.cytara",
                BarehandAttributes.ATTACK_SPEED.get().getDescriptionId(), BarehandAttributes.ATTACK_RANGE.get().getDescriptionId())) {
            // Component.translatable falls back to the key itself when no translation exists, so
            // an unchanged string means the entry is missing.
            assertNotEquals(key, Component.translatable(key).getString(), "no translation for " + key);
        }
        assertNotNull(player.animationData.get(ResourceLocation.parse("cytara:combat_layer")));
        // The tick listener: a player's bare-hand modifier appears on the next server tick.
        config("attackSpeedMultiplier = 3.0\n");
        Host.server.tick();
        // Vanilla's base player attack speed of 4.0 times the configured 3.0 gives 12.0.
        assertEquals(12.0, serverPlayer.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_SPEED));
    }

    /** The classes a mixin names, read from its @Mixin annotation as it stands in the class file. */
    private List<Class<?>> targets(String mixin) throws Exception {
        // @Mixin is not retained at runtime and shows up here as an invisible annotation, so the
        // raw class file is read with ASM instead of through reflection.
        var node = new org.objectweb.asm.tree.ClassNode();
        new org.objectweb.asm.ClassReader(mixin).accept(node, 0);
        List<Class<?>> classes = new ArrayList<>();
        for (var annotation : node.invisibleAnnotations) {
            if (!annotation.desc.equals("L" + Mixin.class.getName().replace('.', '/') + ";")) continue;
            // ASM stores annotation values as a flat list of alternating names and values, hence
            // the stride of two.
            for (int i = 0; i < annotation.values.size(); i += 2) {
                if (annotation.values.get(i).equals("value")) {
                    for (Object type : (List<?>) annotation.values.get(i + 1)) {
                        // Each target arrives as an ASM Type, and Class.forName loads it through
                        // the booted Mixin transformer.
                        classes.add(Class.forName(((org.objectweb.asm.Type) type).getClassName()));
                    }
                }
            }
        }
        return classes;
    }
}
