// Stand-in for Minecraft's internal class of this name (version group 1.21.7, Spigot's names), over the toy world model.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.RandomState;
import standin.world.ToyLevel;

public final class ServerChunkCache {
    public final ChunkMap chunkMap;
    private final ChunkGenerator generator;
    private final ChunkGeneratorStructureState structureState;
    private final RandomState randomState;

    public ServerChunkCache(ToyLevel toy) {
        this.chunkMap = new ChunkMap(toy);
        this.generator = new ChunkGenerator(toy.generator);
        this.structureState = new ChunkGeneratorStructureState(toy.generator);
        this.randomState = new RandomState(toy.generator);
    }

    /** The chunk generator. */
    public ChunkGenerator g() {
        return generator;
    }

    /** The generator's structure state. */
    public ChunkGeneratorStructureState h() {
        return structureState;
    }

    /** The random state (noise and climate sampler). */
    public RandomState i() {
        return randomState;
    }
}
