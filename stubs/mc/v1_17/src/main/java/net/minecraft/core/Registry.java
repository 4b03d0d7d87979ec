// Stand-in for Minecraft's internal class of this name (version group 1.17-1.18), over the toy world model.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.feature.StructureFeature;
import standin.world.ToyRegistry;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Unlike Minecraft's registry, which is filled by registering entries, this stub's entries are all
 * set by the constructor, in the ids' order, and never change afterwards.
 */
public class Registry<T> {
    public static final ResourceKey<Registry<Biome>> BIOME_REGISTRY =
            ResourceKey.createRegistryKey(new ResourceLocation("minecraft:worldgen/biome"));
    public static final ResourceKey<Registry<StructureFeature<?>>> STRUCTURE_FEATURE_REGISTRY =
            ResourceKey.createRegistryKey(new ResourceLocation("minecraft:worldgen/structure_feature"));
    public static final Registry<StructureFeature<?>> STRUCTURE_FEATURE = new Registry<>(STRUCTURE_FEATURE_REGISTRY,
            ToyRegistry.STRUCTURES.stream().map(ToyRegistry.Structure::id).toList(), StructureFeature::byId);

    private final Map<ResourceKey<T>, T> entries = new LinkedHashMap<>();

    /** Stand-in: one entry per toy id, each the facade object for that id. */
    public Registry(ResourceKey<? extends Registry<T>> key, List<String> ids, Function<String, T> facade) {
        for (String id : ids) entries.put(ResourceKey.create(key, new ResourceLocation(id)), facade.apply(id));
    }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        return Collections.unmodifiableMap(entries).entrySet();
    }
}
