// Stand-in for Minecraft's internal class of this name (version group 1.17-1.18), over the toy world model.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.feature.configurations.StructureFeatureConfiguration;
import standin.world.ToyGenerator;
import standin.world.ToyRegistry;

import java.util.Map;
import java.util.stream.Collectors;

public class StructureFeature<C> {
    private static final Map<String, StructureFeature<?>> BY_ID = ToyRegistry.STRUCTURES.stream()
            .collect(Collectors.toUnmodifiableMap(ToyRegistry.Structure::id, StructureFeature::new));

    /** Stand-in: the toy structure this feature stands for. */
    public final ToyRegistry.Structure structure;

    private StructureFeature(ToyRegistry.Structure structure) {
        this.structure = structure;
    }

    /** Stand-in: the one facade of a toy structure id. */
    public static StructureFeature<?> byId(String id) {
        return BY_ID.get(id);
    }

    /** 1.17 form; the toy placement does not use the given random. */
    public ChunkPos getPotentialFeatureChunk(StructureFeatureConfiguration config, long seed, WorldgenRandom random,
                                             int chunkX, int chunkZ) {
        return getPotentialFeatureChunk(config, seed, chunkX, chunkZ);
    }

    /** 1.18 form. */
    public ChunkPos getPotentialFeatureChunk(StructureFeatureConfiguration config, long seed, int chunkX, int chunkZ) {
        long key = new ToyGenerator(seed, false).placementChunk(config.set, chunkX, chunkZ);
        return new ChunkPos((int) key, (int) (key >>> 32));
    }
}
