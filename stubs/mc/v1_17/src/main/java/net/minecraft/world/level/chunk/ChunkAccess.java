// Stand-in for Minecraft's internal class of this name (version group 1.17-1.18), over the toy world model.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.feature.StructureFeature;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import standin.world.ToyChunk;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ChunkAccess {
    final ToyChunk toy;

    ChunkAccess(ToyChunk toy) {
        this.toy = toy;
    }

    public Map<StructureFeature<?>, StructureStart<?>> getAllStarts() {
        // A fresh copy each call, so starts added to the chunk later do not show in it, unlike
        // Minecraft's chunk-backed map.
        Map<StructureFeature<?>, StructureStart<?>> starts = new LinkedHashMap<>();
        toy.starts().forEach((id, start) -> starts.put(StructureFeature.byId(id), new StructureStart<>(start)));
        return starts;
    }

    public Map<StructureFeature<?>, LongSet> getAllReferences() {
        Map<StructureFeature<?>, LongSet> references = new LinkedHashMap<>();
        toy.references().forEach((id, keys) -> references.put(StructureFeature.byId(id), keys));
        return references;
    }

    /** 1.17 form. */
    public ChunkBiomeContainer getBiomes() {
        return new ChunkBiomeContainer(toy);
    }

    /** 1.18 form. */
    public Biome getNoiseBiome(int quartX, int quartY, int quartZ) {
        return Biome.byId(toy.biome(quartX, quartY, quartZ));
    }
}
