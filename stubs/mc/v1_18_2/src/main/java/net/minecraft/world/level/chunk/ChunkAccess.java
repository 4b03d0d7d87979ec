// Stand-in for Minecraft's internal class of this name (version group 1.18.2), over the toy world model.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.feature.ConfiguredStructureFeature;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import standin.world.ToyChunk;

public abstract class ChunkAccess {
    final ToyChunk chunk;

    ChunkAccess(ToyChunk chunk) {
        this.chunk = chunk;
    }

    public Map<ConfiguredStructureFeature<?, ?>, StructureStart> getAllStarts() {
        Map<ConfiguredStructureFeature<?, ?>, StructureStart> starts = new LinkedHashMap<>();
        // Builds a new map with new StructureStart objects on every call, unlike Minecraft, which
        // returns an unmodifiable view of the chunk's own map.
        chunk.starts().forEach((id, start) -> starts.put(ConfiguredStructureFeature.byId(id), new StructureStart(start)));
        return starts;
    }

    public Map<ConfiguredStructureFeature<?, ?>, LongSet> getAllReferences() {
        Map<ConfiguredStructureFeature<?, ?>, LongSet> references = new LinkedHashMap<>();
        chunk.references().forEach((id, keys) -> references.put(ConfiguredStructureFeature.byId(id), keys));
        return references;
    }

    /** The stored biome at absolute quart coordinates. */
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        return Holder.direct(Biome.byId(chunk.biome(quartX, quartY, quartZ)));
    }
}
