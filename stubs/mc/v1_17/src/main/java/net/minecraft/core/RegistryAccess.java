// Stand-in for Minecraft's internal class of this name (version group 1.17-1.18), over the toy world model.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import standin.world.ToyRegistry;

public final class RegistryAccess {
    private static final Registry<Biome> BIOMES = new Registry<>(Registry.BIOME_REGISTRY, ToyRegistry.BIOMES,
            id -> Biome.byId(ToyRegistry.BIOMES.indexOf(id)));

    @SuppressWarnings("unchecked")
    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<E>> key) {
        if ((Object) key == Registry.BIOME_REGISTRY) return (Registry<E>) (Registry<?>) BIOMES;
        if ((Object) key == Registry.STRUCTURE_FEATURE_REGISTRY) return (Registry<E>) (Registry<?>) Registry.STRUCTURE_FEATURE;
        // Any key but these two throws, where Minecraft also holds registries such as dimension
        // types.
        throw new IllegalStateException("Missing registry: " + key.location());
    }
}
