// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Spigot's names), over the toy world model.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import standin.world.ToyRegistry;

public final class StructurePlacement {
    private final ToyRegistry.StructureSet set;

    public StructurePlacement(ToyRegistry.StructureSet set) {
        this.set = set;
    }

    /** Whether the set may start a structure in this chunk; the set's key (for per-world overrides) changes nothing here. */
    public boolean isStructureChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ, ResourceKey<StructureSet> key) {
        return state.toy().isPlacementChunk(set, chunkX, chunkZ);
    }
}
