// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.world.level.chunk;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import standin.world.ToyGenerator;

public final class ChunkGenerator {
    public final ToyGenerator toy;
    private final BiomeSource biomeSource;

    public ChunkGenerator(ToyGenerator toy) {
        this.toy = toy;
        this.biomeSource = new MultiNoiseBiomeSource(toy);
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    public List<Holder<StructureSet>> possibleStructureSets() {
        return RegistryAccess.STRUCTURE_SETS.holders();
    }

    /** Puts the starts beginning in the chunk into it (1.19 form, seed given). */
    public void createStructures(RegistryAccess registries, RandomState randomState, StructureManager structures,
                                 ChunkAccess chunk, StructureTemplateManager templates, long seed) {
        // Every argument but the chunk is ignored, so the toy generator alone picks the starts;
        // Minecraft's uses the structure state and registries to decide them.
        toy.createStarts(chunk.toy);
    }

    public void createStructures(RegistryAccess registries, ChunkGeneratorStructureState state,
                                 StructureManager structures, ChunkAccess chunk, StructureTemplateManager templates) {
        toy.createStarts(chunk.toy);
    }

    public void createStructures(RegistryAccess registries, ChunkGeneratorStructureState state,
                                 StructureManager structures, ChunkAccess chunk, StructureTemplateManager templates,
                                 ResourceKey<Level> dimension) {
        toy.createStarts(chunk.toy);
    }

    public void createReferences(WorldGenLevel level, StructureManager structures, ChunkAccess chunk) {
        toy.createReferences(chunk.toy);
    }

    public CompletableFuture<ChunkAccess> createBiomes(RandomState randomState, Blender blender,
                                                       StructureManager structures, ChunkAccess chunk) {
        // The random state is not used, nor is ChunkAccess.fillBiomesFromNoise; Minecraft's fills
        // the chunk through its biome source with randomState.sampler().
        toy.fillBiomes(chunk.toy);
        return CompletableFuture.completedFuture(chunk);
    }

    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState,
                                                        StructureManager structures, ChunkAccess chunk) {
        toy.fillTerrain(chunk.toy);
        return CompletableFuture.completedFuture(chunk);
    }

    /** Places the chunk's features; what spreads past it lands in the level's chunk there, if it has one. */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
        toy.decorate(chunk.toy, key -> {
            ChunkAccess target = level.getChunk((int) key, (int) (key >>> 32));
            return target == null ? null : target.toy;
        });
    }
}
