// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Mojang's name: the scanner does not name it), over the toy world model.
package net.minecraft.world.level;

import net.minecraft.world.level.chunk.ChunkAccess;

public interface WorldGenLevel {
    /** The chunk at these chunk coordinates, or null when it is outside this level's reach. */
    ChunkAccess getChunk(int x, int z);
}
