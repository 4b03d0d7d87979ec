// Stand-in for Minecraft's internal class of this name (version group 1.18.2), over the toy world model.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.world.level.chunk.ChunkGenerator;
import standin.world.ToyRegistry;

/** The spacing-grid placement of one toy structure set. */
public final class StructurePlacement {
    private final ToyRegistry.StructureSet set;

    public StructurePlacement(ToyRegistry.StructureSet set) {
        this.set = set;
    }

    /** Whether the set may start in this chunk; the generator carries the seed. */
    public boolean isFeatureChunk(ChunkGenerator generator, long seed, int chunkX, int chunkZ) {
        // The seed argument is unused here, unlike Minecraft, whose placement computes from it.
        return generator.toy().isPlacementChunk(set, chunkX, chunkZ);
    }
}
