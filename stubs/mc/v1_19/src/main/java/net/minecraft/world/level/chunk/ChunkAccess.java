// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import standin.world.ToyChunk;
import standin.world.ToyGenerator;

/** A chunk, live or scratch, over a toy chunk. */
public abstract class ChunkAccess {
    public final ToyChunk toy;
    private final ChunkPos pos;

    protected ChunkAccess(ToyChunk toy) {
        this.toy = toy;
        this.pos = new ChunkPos(toy.x, toy.z);
    }

    public ChunkPos getPos() {
        return pos;
    }

    /** The lowest block y (name before 1.21.2). */
    public int getMinBuildHeight() {
        return toy.minY;
    }

    /** The lowest block y (name from 1.21.2 on). */
    public int getMinY() {
        return toy.minY;
    }

    public int getHeight() {
        return toy.sections.length * 16;
    }

    public Map<Structure, StructureStart> getAllStarts() {
        // A fresh map each call, so edits to it never reach the chunk; Minecraft's returns an
        // unmodifiable view of the chunk's own map instead.
        Map<Structure, StructureStart> starts = new LinkedHashMap<>();
        toy.starts().forEach((id, start) -> starts.put(RegistryAccess.STRUCTURES.holder(id).value(), new StructureStart(start)));
        return starts;
    }

    public void setAllStarts(Map<Structure, StructureStart> starts) {
        Map<String, ToyGenerator.Start> ids = new LinkedHashMap<>();
        starts.forEach((structure, start) -> ids.put(structure.toy.id(), start.toy));
        toy.setStarts(ids);
    }

    public Map<Structure, LongSet> getAllReferences() {
        // Also a fresh map, though each LongSet in it is the one the toy chunk returned, not a
        // copy made here.
        Map<Structure, LongSet> references = new LinkedHashMap<>();
        toy.references().forEach((id, keys) -> references.put(RegistryAccess.STRUCTURES.holder(id).value(), keys));
        return references;
    }

    public void setAllReferences(Map<Structure, LongSet> references) {
        Map<String, LongSet> ids = new LinkedHashMap<>();
        references.forEach((structure, keys) -> ids.put(structure.toy.id(), keys));
        toy.setReferences(ids);
    }

    public BlockState getBlockState(BlockPos pos) {
        return BlockState.of(toy.block(pos.getX(), pos.getY(), pos.getZ()));
    }

    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        return RegistryAccess.BIOMES.holder(toy.biome(quartX, quartY, quartZ));
    }

    /** Sets every biome cell of this chunk from the resolver. */
    public void fillBiomesFromNoise(BiomeResolver resolver, Climate.Sampler sampler) {
        int minQuartY = toy.minY >> 2;
        for (int x = pos.x * 4; x < pos.x * 4 + 4; x++) {
            for (int z = pos.z * 4; z < pos.z * 4 + 4; z++) {
                for (int y = minQuartY; y < minQuartY + toy.sections.length * 4; y++) {
                    toy.setBiome(x, y, z, resolver.getNoiseBiome(x, y, z, sampler).value().id);
                }
            }
        }
    }
}
