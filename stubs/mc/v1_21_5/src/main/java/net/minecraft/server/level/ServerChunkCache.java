// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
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

    public ServerChunkCache(ToyLevel level) {
        this.chunkMap = new ChunkMap(level);
        this.generator = new ChunkGenerator(level.generator);
        this.structureState = new ChunkGeneratorStructureState(level.generator);
        this.randomState = new RandomState(level.generator);
    }

    /** The chunk generator. */
    public ChunkGenerator g() {
        return generator;
    }

    /** The structure placement state. */
    public ChunkGeneratorStructureState h() {
        return structureState;
    }

    /** The random state. */
    public RandomState i() {
        return randomState;
    }
}
