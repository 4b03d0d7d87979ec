// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Mojang's name: the scanner does not name it), over the toy world model.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.stream.IntStream;

import standin.world.ToyRegistry;

public final class BlockState {
    /** One state per toy block id. */
    private static final List<BlockState> STATES = IntStream.range(0, ToyRegistry.BLOCKS.size())
            .mapToObj(BlockState::new).toList();

    private final int id;

    private BlockState(int id) {
        this.id = id;
    }

    /** The toy block id. */
    public int id() {
        return id;
    }

    public static BlockState byId(int id) {
        return STATES.get(id);
    }
}
