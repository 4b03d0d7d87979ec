// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import standin.world.ToyChunk;

/** A live chunk of the world. */
public final class Chunk extends ChunkAccess {
    public Chunk(ToyChunk toy) {
        super(toy);
    }

    /** Sets the coarse block of the pos's section and column; the toy world ignores the flags. */
    public void setBlockState(BlockPos pos, BlockState state, int flags) {
        toy.setBlock(pos.getX(), pos.getY(), pos.getZ(), state.id());
    }

    public void markUnsaved() {
        toy.unsaved = true;
    }
}
