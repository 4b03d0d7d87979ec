// Stand-in for Minecraft's internal interface of this name (version group 1.21.5), over the toy world model.
package net.minecraft.world.level;

import net.minecraft.world.level.chunk.ChunkAccess;

public interface WorldGenLevel {
    /** The chunk at chunk coordinates, null when this level does not hold it. */
    ChunkAccess getChunk(int x, int z);
}
