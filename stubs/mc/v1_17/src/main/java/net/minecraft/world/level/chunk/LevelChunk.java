// Stand-in for Minecraft's internal class of this name (version group 1.17-1.18), over the toy world model.
package net.minecraft.world.level.chunk;

import standin.world.ToyChunk;

public final class LevelChunk extends ChunkAccess {
    /** Stand-in: a view of a loaded toy chunk. */
    public LevelChunk(ToyChunk toy) {
        super(toy);
    }
}
