// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Mojang's name: the scanner does not name it), over the toy world model.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import it.unimi.dsi.fastutil.longs.LongSet;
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
    final ToyChunk toy;

    ChunkAccess(ToyChunk toy) {
        this.toy = toy;
    }

    public ChunkCoordIntPair getPos() {
        return new ChunkCoordIntPair(toy.x, toy.z);
    }

    @Override
    public int M_() {
        return toy.minY;
    }

    @Override
    public int N_() {
        return toy.sections.length * 16;
    }

    /** The structure starts beginning in this chunk. */
    public Map<Structure, StructureStart> g() {
        // A new mutable map each call, so edits miss the chunk; Minecraft returns an unmodifiable
        // view of its starts.
        Map<Structure, StructureStart> starts = new LinkedHashMap<>();
        toy.starts().forEach((id, start) -> starts.put(Structure.byId(id), new StructureStart(start)));
        return starts;
    }

    public void setAllStarts(Map<Structure, StructureStart> starts) {
        Map<String, ToyGenerator.Start> byId = new LinkedHashMap<>();
        starts.forEach((structure, start) -> byId.put(structure.id(), start.toy()));
        toy.setStarts(byId);
    }

    /** The references to starts reaching into this chunk, as start chunk keys. */
    public Map<Structure, LongSet> h() {
        // A new map each call; Minecraft returns an unmodifiable view of the references.
        Map<Structure, LongSet> references = new LinkedHashMap<>();
        toy.references().forEach((id, keys) -> references.put(Structure.byId(id), keys));
        return references;
    }

    public void setAllReferences(Map<Structure, LongSet> references) {
        Map<String, LongSet> byId = new LinkedHashMap<>();
        references.forEach((structure, keys) -> byId.put(structure.id(), keys));
        toy.setReferences(byId);
    }

    public BlockState getBlockState(BlockPos pos) {
        return BlockState.byId(toy.block(pos.getX(), pos.getY(), pos.getZ()));
    }

    public Holder<BiomeBase> getNoiseBiome(int quartX, int quartY, int quartZ) {
        return BiomeBase.holder(toy.biome(quartX, quartY, quartZ));
    }

    public void fillBiomesFromNoise(BiomeResolver resolver, Climate.Sampler sampler) {
        int minQuartY = toy.minY >> 2;
        for (int qx = toy.x * 4; qx < toy.x * 4 + 4; qx++) {
            for (int qz = toy.z * 4; qz < toy.z * 4 + 4; qz++) {
                for (int qy = minQuartY; qy < minQuartY + toy.sections.length * 4; qy++) {
                    toy.setBiome(qx, qy, qz, resolver.getNoiseBiome(qx, qy, qz, sampler).a().id());
                }
            }
        }
    }
}
