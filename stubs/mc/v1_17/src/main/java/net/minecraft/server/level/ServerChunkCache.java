// Stand-in for Minecraft's internal class of this name (version group 1.17-1.18), over the toy world model.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import standin.world.ToyLevel;

public final class ServerChunkCache {
    private final ChunkGenerator generator;

    ServerChunkCache(ToyLevel toy) {
        this.generator = new ChunkGenerator(toy.generator);
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }
}
