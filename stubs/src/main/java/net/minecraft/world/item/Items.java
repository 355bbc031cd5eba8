// Stand-in for Minecraft's Items: the few vanilla items the runs hold.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Tags are set in code, planks only; Minecraft fills item tags from data packs instead.
 */
public final class Items {
    public static final Item AIR = register("air", new Item());
    public static final Item TORCH = register("torch", new Item());
    public static final Item STICK = register("stick", new Item());
    public static final Item IRON_SWORD = register("iron_sword", new Item());
    public static final Item IRON_AXE = register("iron_axe", new AxeItem());
    public static final Item OAK_PLANKS = register("oak_planks", new Item());

    static {
        OAK_PLANKS.tags.add(TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("planks")));
    }

    private Items() {}

    private static Item register(String id, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(id), item);
    }
}
