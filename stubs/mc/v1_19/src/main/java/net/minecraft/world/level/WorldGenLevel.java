// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.world.level;

import net.minecraft.world.level.chunk.ChunkAccess;

public interface WorldGenLevel {
    /** The chunk at the position, or null when this level has none there. */
    ChunkAccess getChunk(int x, int z);
}
