// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.stream.IntStream;

import standin.world.ToyRegistry;

/** A block; one object per toy block id. */
public final class BlockState {
    private static final List<BlockState> ALL =
            IntStream.range(0, ToyRegistry.BLOCKS.size()).mapToObj(BlockState::new).toList();

    public final int id;

    private BlockState(int id) {
        this.id = id;
    }

    public static BlockState of(int id) {
        return ALL.get(id);
    }
}
