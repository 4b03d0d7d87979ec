// Stand-in for Minecraft's internal class of this name (version group 1.18.2), over the toy world model.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;

public final class ServerChunkCache {
    private final ChunkGenerator generator;

    ServerChunkCache(ChunkGenerator generator) {
        this.generator = generator;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }
}
