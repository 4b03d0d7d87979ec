// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import standin.world.ToyGenerator;

import java.util.List;

public final class ChunkGeneratorStructureState {
    private final ToyGenerator generator;

    public ChunkGeneratorStructureState(ToyGenerator generator) {
        this.generator = generator;
    }

    /** The structure sets that may place in this dimension: all of them, the toy generator filters by biome. */
    public List<Holder<StructureSet>> a() {
        return StructureSet.holders();
    }

    public ToyGenerator toy() {
        return generator;
    }
}
