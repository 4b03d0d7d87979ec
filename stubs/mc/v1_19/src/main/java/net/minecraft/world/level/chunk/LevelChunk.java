// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import standin.world.ToyChunk;

/** A live chunk of a level. */
public final class LevelChunk extends ChunkAccess {
    public LevelChunk(ToyChunk toy) {
        super(toy);
    }

    /** Sets a block and returns the one it replaced; the toy world has no block updates, so flags change nothing. */
    public BlockState setBlockState(BlockPos pos, BlockState state, int flags) {
        // Gives back the old block even when it equals the new one, unlike Minecraft, which
        // returns null then.
        BlockState old = getBlockState(pos);
        toy.setBlock(pos.getX(), pos.getY(), pos.getZ(), state.id);
        return old;
    }

    public void markUnsaved() {
        toy.unsaved = true;
    }
}
