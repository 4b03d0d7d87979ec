// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkCoordIntPair;
import net.minecraft.world.level.biome.BiomeBase;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import standin.world.ToyChunk;
import standin.world.ToyGenerator;

import java.util.LinkedHashMap;
import java.util.Map;

/** A chunk over a toy chunk; every read and write goes to the toy chunk. */
public abstract class ChunkAccess {
    protected final ToyChunk toy;

    protected ChunkAccess(ToyChunk toy) {
        this.toy = toy;
    }

    public ToyChunk toy() {
        return toy;
    }

    public ChunkCoordIntPair getPos() {
        return new ChunkCoordIntPair(toy.x, toy.z);
    }

    /** The structure starts beginning in this chunk. */
    public Map<Structure, StructureStart> g() {
        Map<Structure, StructureStart> starts = new LinkedHashMap<>();
        toy.starts().forEach((id, start) -> starts.put(Structure.byId(id), new StructureStart(start)));
        return starts;
    }

    public void setAllStarts(Map<Structure, StructureStart> starts) {
        Map<String, ToyGenerator.Start> toyStarts = new LinkedHashMap<>();
        starts.forEach((structure, start) -> toyStarts.put(structure.toy().id(), start.toy()));
        toy.setStarts(toyStarts);
    }

    /** The references to starts whose structures reach into this chunk, as start chunk keys. */
    public Map<Structure, LongSet> h() {
        Map<Structure, LongSet> references = new LinkedHashMap<>();
        toy.references().forEach((id, keys) -> references.put(Structure.byId(id), keys));
        return references;
    }

    public void setAllReferences(Map<Structure, LongSet> references) {
        Map<String, LongSet> toyReferences = new LinkedHashMap<>();
        references.forEach((structure, keys) -> toyReferences.put(structure.toy().id(), keys));
        toy.setReferences(toyReferences);
    }

    public BlockState getBlockState(BlockPos pos) {
        return BlockState.byId(toy.block(pos.getX(), pos.getY(), pos.getZ()));
    }

    /** The biome at absolute quart coordinates. */
    public Holder<BiomeBase> getNoiseBiome(int quartX, int quartY, int quartZ) {
        return BiomeBase.byId(toy.biome(quartX, quartY, quartZ)).holder();
    }

    /** Sets every biome cell of this chunk from the resolver. */
    public void fillBiomesFromNoise(BiomeResolver resolver, Climate.Sampler sampler) {
        int minQuartY = toy.minY >> 2;
        for (int quartX = toy.x * 4; quartX < toy.x * 4 + 4; quartX++) {
            for (int quartZ = toy.z * 4; quartZ < toy.z * 4 + 4; quartZ++) {
                for (int quartY = minQuartY; quartY < minQuartY + toy.sections.length * 4; quartY++) {
                    toy.setBiome(quartX, quartY, quartZ, resolver.getNoiseBiome(quartX, quartY, quartZ, sampler).a().id());
                }
            }
        }
    }
}
