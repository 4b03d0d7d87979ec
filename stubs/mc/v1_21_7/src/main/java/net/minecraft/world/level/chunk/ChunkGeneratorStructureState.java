// Stand-in for Minecraft's internal class of this name (version group 1.21.7, Spigot's names), over the toy world model.
package net.minecraft.world.level.chunk;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import standin.world.ToyGenerator;

public final class ChunkGeneratorStructureState {
    /** The toy generator the placements ask. */
    public final ToyGenerator toy;

    public ChunkGeneratorStructureState(ToyGenerator toy) {
        this.toy = toy;
    }

    /** The structure sets this generator may place. */
    public List<Holder<StructureSet>> a() {
        // Every set is listed here; Minecraft lists only sets whose structures its biome source
        // can produce.
        return StructureSet.all();
    }
}
