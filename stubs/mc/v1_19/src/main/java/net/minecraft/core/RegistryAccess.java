// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.core;

import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import standin.world.ToyRegistry;

/** The registries, shared by every level: one facade object per toy biome, structure and structure set. */
public final class RegistryAccess {
    public static final Registry<Biome> BIOMES =
            new Registry<>(Registries.BIOME, ToyRegistry.BIOMES, ToyRegistry.BIOME_TAGS, Biome::new);
    public static final Registry<Structure> STRUCTURES = new Registry<>(Registries.STRUCTURE,
            ToyRegistry.STRUCTURES.stream().map(ToyRegistry.Structure::id).toList(), ToyRegistry.STRUCTURE_TAGS,
            i -> new Structure(ToyRegistry.STRUCTURES.get(i)));
    public static final Registry<StructureSet> STRUCTURE_SETS = new Registry<>(Registries.STRUCTURE_SET,
            ToyRegistry.SETS.stream().map(ToyRegistry.StructureSet::id).toList(), Map.of(),
            i -> new StructureSet(ToyRegistry.SETS.get(i)));
    public static final RegistryAccess INSTANCE = new RegistryAccess();

    /**
     * This stub knows only these three registries, so registryOrThrow and lookupOrThrow throw for
     * any other key, such as dimension types, which Minecraft's registry access holds.
     */
    private static final Map<ResourceKey<?>, Registry<?>> ALL =
            Map.of(Registries.BIOME, BIOMES, Registries.STRUCTURE, STRUCTURES, Registries.STRUCTURE_SET, STRUCTURE_SETS);

    private RegistryAccess() {
    }

    @SuppressWarnings("unchecked")
    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<E>> key) {
        Registry<?> registry = ALL.get(key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key);
        return (Registry<E>) registry;
    }

    public <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<E>> key) {
        return registryOrThrow(key);
    }
}
