// Stand-in for Minecraft's internal class of this name (version group 1.18.2), over the toy world model.
package net.minecraft.core;

import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.feature.ConfiguredStructureFeature;
import standin.world.ToyRegistry;

public final class RegistryAccess {
    // Both dimensions share the registries.
    private static final Registry<Biome> BIOMES = new Registry<>(Registry.BIOME_REGISTRY, ToyRegistry.BIOMES,
            id -> Biome.byId(ToyRegistry.BIOMES.indexOf(id)), ToyRegistry.BIOME_TAGS);
    private static final Registry<ConfiguredStructureFeature<?, ?>> STRUCTURES = new Registry<>(
            Registry.CONFIGURED_STRUCTURE_FEATURE_REGISTRY,
            ToyRegistry.STRUCTURES.stream().map(ToyRegistry.Structure::id).toList(),
            ConfiguredStructureFeature::byId, ToyRegistry.STRUCTURE_TAGS);
    private static final Map<ResourceKey<?>, Registry<?>> REGISTRIES = Map.of(
            Registry.BIOME_REGISTRY, BIOMES, Registry.CONFIGURED_STRUCTURE_FEATURE_REGISTRY, STRUCTURES);

    @SuppressWarnings("unchecked")
    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<E>> key) {
        Registry<?> registry = REGISTRIES.get(key);
        // Only these two keys resolve; Minecraft also resolves its other registries, such as
        // dimension types, and falls back to the built-in ones.
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key);
        }
        return (Registry<E>) registry;
    }
}
