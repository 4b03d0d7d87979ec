// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.RandomState;
import standin.world.ToyLevel;

/**
 * Minecraft takes generator, random and structure state from chunkMap; this stub builds each
 * separately.
 */
public final class ServerChunkCache {
    public final ChunkMap chunkMap;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final ChunkGeneratorStructureState generatorState;

    ServerChunkCache(ToyLevel toy) {
        this.chunkMap = new ChunkMap(toy);
        this.generator = new ChunkGenerator(toy.generator);
        this.randomState = new RandomState(toy.generator);
        this.generatorState = new ChunkGeneratorStructureState(toy.generator);
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    public ChunkGeneratorStructureState getGeneratorState() {
        return generatorState;
    }
}
