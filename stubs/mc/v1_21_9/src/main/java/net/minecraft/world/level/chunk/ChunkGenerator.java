// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Mojang's name: the scanner does not name it), over the toy world model.
package net.minecraft.world.level.chunk;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.WorldChunkManager;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import standin.world.ToyGenerator;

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
                  ChunkAccess chunk, StructureTemplateManager templates, ResourceKey<WorldServer> dimension) {
        // Only the chunk is used; Minecraft places starts from the registries, structure state and
        // template manager passed in.
        generator.createStarts(chunk.toy);
    }

    public void createReferences(WorldGenLevel level, StructureManager structures, ChunkAccess chunk) {
        generator.createReferences(chunk.toy);
    }

    public CompletableFuture<ChunkAccess> createBiomes(RandomState random, Blender blender, StructureManager structures,
                                                       ChunkAccess chunk) {
        // Runs on the calling thread and returns a finished future, where Minecraft fills biomes
        // on a background executor.
        generator.fillBiomes(chunk.toy);
        return CompletableFuture.completedFuture(chunk);
    }

    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState random, StructureManager structures,
                                                        ChunkAccess chunk) {
        generator.fillTerrain(chunk.toy);
        return CompletableFuture.completedFuture(chunk);
    }

    /** Decorates with the chunk's features; what spreads past it lands in the level's chunks around it. */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
        generator.decorate(chunk.toy, key -> {
            ChunkAccess target = level.getChunk((int) key, (int) (key >>> 32));
            return target == null ? null : target.toy;
        });
    }
}
