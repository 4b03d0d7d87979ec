// Stand-in for Minecraft's internal class of this name (version group 1.21.7, Spigot's names), over the toy world model.
package net.minecraft.world.level;

import net.minecraft.world.level.chunk.ChunkAccess;

public interface WorldGenLevel {
    /** A chunk of this level, null when it has none there. */
    ChunkAccess getChunk(int x, int z);
}
