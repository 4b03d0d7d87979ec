// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.world.level.chunk;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.WorldChunkManager;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import standin.world.ToyGenerator;

import java.util.concurrent.CompletableFuture;

/** The generation steps of the toy generator, each applied to the chunk's toy chunk. */
public final class ChunkGenerator {
    private final ToyGenerator generator;
    private final WorldChunkManager biomeSource;

    public ChunkGenerator(ToyGenerator generator) {
        this.generator = generator;
        this.biomeSource = new WorldChunkManager(generator);
    }

    /** The biome source. */
    public WorldChunkManager d() {
        return biomeSource;
    }

    /** Creates the structure starts beginning in the chunk. */
    public void a(RegistryAccess registries, ChunkGeneratorStructureState state, StructureManager structures,
                  ChunkAccess chunk, StructureTemplateManager templates, ResourceKey<Level> dimension) {
        // Only the chunk is used; the registries, structure state, template manager and dimension
        // are ignored, unlike Minecraft, which picks the structure sets from them.
        generator.createStarts(chunk.toy());
    }

    public void createReferences(WorldGenLevel level, StructureManager structures, ChunkAccess chunk) {
        generator.createReferences(chunk.toy());
    }

    public CompletableFuture<ChunkAccess> createBiomes(RandomState random, Blender blender, StructureManager structures,
                                                       ChunkAccess chunk) {
        // The work runs on the caller's thread, and the future is already complete on return,
        // unlike Minecraft, which runs this step on a background executor.
        generator.fillBiomes(chunk.toy());
        return CompletableFuture.completedFuture(chunk);
    }

    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState random, StructureManager structures,
                                                        ChunkAccess chunk) {
        // As with biomes, the terrain is filled before returning, not on a background executor as
        // in Minecraft.
        generator.fillTerrain(chunk.toy());
        return CompletableFuture.completedFuture(chunk);
    }

    /** Decorates with the chunk's features; what spreads beyond it lands in the level's other chunks. */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
        generator.decorate(chunk.toy(), key -> {
            ChunkAccess target = level.getChunk((int) key, (int) (key >>> 32));
            return target == null ? null : target.toy();
        });
    }
}
