// Stand-in for Minecraft's internal class of this name (version group 1.21.7, Spigot's names), over the toy world model.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkCoordIntPair;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeBase;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import standin.world.ToyChunk;
import standin.world.ToyGenerator;

public abstract class ChunkAccess implements LevelHeightAccessor {
    /** The toy chunk behind this chunk. */
    public final ToyChunk toy;
    private final ChunkCoordIntPair pos;

    protected ChunkAccess(ToyChunk toy) {
        this.toy = toy;
        this.pos = new ChunkCoordIntPair(toy.x, toy.z);
    }

    public ChunkCoordIntPair getPos() {
        return pos;
    }

    @Override
    public int L_() {
        return toy.minY;
    }

    @Override
    public int M_() {
        return toy.sections.length * 16;
    }

    /** The structure starts beginning in this chunk. */
    public Map<Structure, StructureStart> g() {
        // This builds a new mutable map on each call, so changes to it never reach the chunk;
        // Minecraft returns an unmodifiable view of the chunk's own map.
        Map<Structure, StructureStart> starts = new LinkedHashMap<>();
        toy.starts().forEach((id, start) -> starts.put(Structure.of(id), new StructureStart(start)));
        return starts;
    }

    public void setAllStarts(Map<Structure, StructureStart> starts) {
        Map<String, ToyGenerator.Start> ids = new LinkedHashMap<>();
        starts.forEach((structure, start) -> ids.put(structure.id, start.toy));
        toy.setStarts(ids);
    }

    /** The structures reaching into this chunk, each with the keys of its start chunks. */
    public Map<Structure, LongSet> h() {
        // As with the starts, this is a new mutable map rather than Minecraft's unmodifiable view.
        Map<Structure, LongSet> references = new LinkedHashMap<>();
        toy.references().forEach((id, keys) -> references.put(Structure.of(id), keys));
        return references;
    }

    public void setAllReferences(Map<Structure, LongSet> references) {
        Map<String, LongSet> ids = new LinkedHashMap<>();
        references.forEach((structure, keys) -> ids.put(structure.id, keys));
        toy.setReferences(ids);
    }

    public BlockState getBlockState(BlockPos pos) {
        return BlockState.of(toy.block(pos.getX(), pos.getY(), pos.getZ()));
    }

    /** The biome at absolute quart coordinates. */
    public Holder<BiomeBase> getNoiseBiome(int x, int y, int z) {
        return BiomeBase.of(toy.biome(x, y, z)).holder;
    }

    /** Sets every biome cell of this chunk from the resolver. */
    public void fillBiomesFromNoise(BiomeResolver resolver, Climate.Sampler sampler) {
        int minQuartY = toy.minY >> 2;
        for (int x = pos.x * 4; x < pos.x * 4 + 4; x++) {
            for (int z = pos.z * 4; z < pos.z * 4 + 4; z++) {
                for (int y = minQuartY; y < minQuartY + toy.sections.length * 4; y++) {
                    toy.setBiome(x, y, z, resolver.getNoiseBiome(x, y, z, sampler).a().id);
                }
            }
        }
    }
}
