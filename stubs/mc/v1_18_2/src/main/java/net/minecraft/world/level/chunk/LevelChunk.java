// Stand-in for Minecraft's internal class of this name (version group 1.18.2), over the toy world model.
package net.minecraft.world.level.chunk;

import standin.world.ToyChunk;

/** A loaded chunk of the world. */
public class LevelChunk extends ChunkAccess {
    public LevelChunk(ToyChunk chunk) {
        super(chunk);
    }
}
