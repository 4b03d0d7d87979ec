// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Spigot's names), over the toy world model.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import standin.world.ToyChunk;

/** A live chunk of a level. */
public final class Chunk extends ChunkAccess {
    public Chunk(ToyChunk toy) {
        super(toy);
    }

    /** Sets a block and returns the one it replaced; the flags (update behaviour) do not matter to the toy world. */
    public BlockState setBlockState(BlockPos pos, BlockState state, int flags) {
        // Returns the old state even if unchanged, where Minecraft returns null.
        BlockState old = getBlockState(pos);
        toy.setBlock(pos.getX(), pos.getY(), pos.getZ(), state.id());
        return old;
    }

    public void markUnsaved() {
        toy.unsaved = true;
    }
}
