package com.cytara;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The parsed {@code excludedItems} config, queried by {@link #isExcluded} to exclude items by id or tag. Kept as
 * immutable snapshots published through volatile fields, so a reload swaps them without readers parsing the config.
 */
public final class HeldItemFilter {
    private static final Logger LOGGER = LoggerFactory.getLogger("cytara");

    /**
     * Both start empty, so nothing is excluded before the first reload.
     */
    private static volatile Set<ResourceLocation> itemIds = Set.of();
    private static volatile List<TagKey<Item>> tags = List.of();

    private HeldItemFilter() {}

    /**
     * Re-parses the raw {@code excludedItems} entries. An entry starting with {@code #} is an item tag, anything
     * else is an item id. Null and blank entries are skipped; a malformed entry is logged and skipped.
     */
    public static void reload(List<? extends String> entries) {
        // Parsed into locals and published only at the end, so readers never see a half-built
        // collection.
        Set<ResourceLocation> ids = new HashSet<>();
        List<TagKey<Item>> parsedTags = new ArrayList<>();
        for (String entry : entries) {
            if (entry == null) {
                continue;
            }
            String trimmed = entry.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            boolean isTag = trimmed.startsWith("#");
            String id = isTag ? trimmed.substring(1) : trimmed;
            // An id without a namespace parses into the minecraft namespace, so "torch" matches
            // minecraft:torch.
            ResourceLocation parsed = ResourceLocation.tryParse(id);
            if (parsed == null) {
                LOGGER.warn("Ignoring malformed 'excludedItems' entry '{}': not a valid resource location.", entry);
                continue;
            }
            if (isTag) {
                // Tags are not resolved here; membership is checked per stack, so a tag that does
                // not exist simply never matches.
                parsedTags.add(TagKey.create(Registries.ITEM, parsed));
            } else {
                ids.add(parsed);
            }
        }
        // Duplicates collapse in the set; the copies are immutable.
        itemIds = Set.copyOf(ids);
        tags = List.copyOf(parsedTags);
    }

    /**
     * Whether {@code stack} matches an excluded item id or one of the excluded tags. A null or empty stack is never
     * excluded. Item ids are checked first, then tags until the first match.
     */
    public static boolean isExcluded(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        // Each volatile field is read once so the checks below use one consistent reference per
        // field.
        Set<ResourceLocation> ids = itemIds;
        List<TagKey<Item>> tagKeys = tags;
        if (ids.isEmpty() && tagKeys.isEmpty()) {
            return false;
        }
        if (!ids.isEmpty() && ids.contains(BuiltInRegistries.ITEM.getKey(stack.getItem()))) {
            return true;
        }
        for (int i = 0; i < tagKeys.size(); i++) {
            if (stack.is(tagKeys.get(i))) {
                return true;
            }
        }
        return false;
    }
}
