// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.world.level.block.state;

import standin.world.ToyRegistry;

import java.util.ArrayList;
import java.util.List;

/** One object per toy block id. */
public final class BlockState {
    private static final List<BlockState> ALL = new ArrayList<>();

    static {
        for (int id = 0; id < ToyRegistry.BLOCKS.size(); id++) ALL.add(new BlockState(id));
    }

    private final int id;

    private BlockState(int id) {
        this.id = id;
    }

    public static BlockState byId(int id) {
        return ALL.get(id);
    }

    /** The toy block id. */
    public int id() {
        return id;
    }
}
