// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import standin.world.ToyRegistry;

/** Where a structure set may start: the toy set's spacing grid. */
public abstract class StructurePlacement {
    private final ToyRegistry.StructureSet set;

    protected StructurePlacement(ToyRegistry.StructureSet set) {
        this.set = set;
    }

    /** 1.19 form; the generator already knows the seed. */
    public boolean isStructureChunk(ChunkGenerator generator, RandomState randomState, long seed, int chunkX, int chunkZ) {
        // Only the spacing grid is checked, and the seed and random state are ignored; Minecraft's
        // also applies the set's frequency and exclusion zone.
        return generator.toy.isPlacementChunk(set, chunkX, chunkZ);
    }

    /** The key names this placement's set; the placement already knows it. */
    public boolean isStructureChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ,
                                    ResourceKey<StructureSet> key) {
        return state.toy.isPlacementChunk(set, chunkX, chunkZ);
    }
}
