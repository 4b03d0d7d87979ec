// Stand-in for Minecraft's internal class of this name (version group 1.18.2), over the toy world model.
package net.minecraft.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.feature.ConfiguredStructureFeature;

public final class Registry<T> {
    public static final ResourceKey<Registry<Biome>> BIOME_REGISTRY =
            ResourceKey.createRegistryKey(new ResourceLocation("worldgen/biome"));
    public static final ResourceKey<Registry<ConfiguredStructureFeature<?, ?>>> CONFIGURED_STRUCTURE_FEATURE_REGISTRY =
            ResourceKey.createRegistryKey(new ResourceLocation("worldgen/configured_structure_feature"));

    private final Map<ResourceKey<T>, T> entries = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();
    private final Map<ResourceLocation, List<Holder<T>>> tags = new HashMap<>();

    /** Fills the registry from toy ids; {@code byId} gives the one facade object per id. */
    Registry(ResourceKey<? extends Registry<T>> key, List<String> ids, Function<String, T> byId,
             Map<String, List<String>> tagMembers) {
        for (String id : ids) {
            ResourceLocation location = new ResourceLocation(id);
            T value = byId.apply(id);
            entries.put(ResourceKey.create(key, location), value);
            keys.put(value, location);
        }
        // Each tag member becomes a new direct holder, where Minecraft fills tags with the
        // registry's own reference holders.
        tagMembers.forEach((tag, members) -> tags.put(new ResourceLocation(tag),
                members.stream().map(id -> Holder.direct(byId.apply(id))).toList()));
    }

    public ResourceLocation getKey(T value) {
        return keys.get(value);
    }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        return Collections.unmodifiableMap(entries).entrySet();
    }

    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return tags.getOrDefault(tag.location(), List.of());
    }
}
