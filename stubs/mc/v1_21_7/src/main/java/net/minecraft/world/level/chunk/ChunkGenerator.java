// Stand-in for Minecraft's internal class of this name (version group 1.21.7, Spigot's names), over the toy world model.
package net.minecraft.world.level.chunk;

import java.util.concurrent.CompletableFuture;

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

public final class ChunkGenerator {
    private final ToyGenerator toy;
    private final WorldChunkManager biomeSource;

    public ChunkGenerator(ToyGenerator toy) {
        this.toy = toy;
        this.biomeSource = new WorldChunkManager(toy);
    }

    /** The biome source. */
    public WorldChunkManager d() {
        return biomeSource;
    }

    /** Creates the structure starts beginning in the chunk. */
    public void a(RegistryAccess registries, ChunkGeneratorStructureState state, StructureManager structures,
                  ChunkAccess chunk, StructureTemplateManager templates, ResourceKey<Level> dimension) {
        // Only the chunk is used here; Minecraft also uses the registries, structure state,
        // templates and dimension to choose the starts.
        toy.createStarts(chunk.toy);
    }

    public void createReferences(WorldGenLevel level, StructureManager structures, ChunkAccess chunk) {
        toy.createReferences(chunk.toy);
    }

    public CompletableFuture<ChunkAccess> createBiomes(RandomState random, Blender blender, StructureManager structures,
                                                       ChunkAccess chunk) {
        // The work runs at once on the calling thread and a completed future comes back; Minecraft
        // runs it on a background executor.
        toy.fillBiomes(chunk.toy);
        return CompletableFuture.completedFuture(chunk);
    }

    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState random, StructureManager structures,
                                                        ChunkAccess chunk) {
        toy.fillTerrain(chunk.toy);
        return CompletableFuture.completedFuture(chunk);
    }

    /** Places the chunk's features; what spreads past it lands in the level's chunks there, if it has them. */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
        toy.decorate(chunk.toy, key -> {
            ChunkAccess target = level.getChunk((int) key, (int) (key >>> 32));
            return target == null ? null : target.toy;
        });
    }
}
