// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.world.level.levelgen.structure;

import standin.world.ToyGenerator;

/** A start's box in blocks, inclusive. */
public final class StructureBoundingBox {
    private final ToyGenerator.Start start;

    public StructureBoundingBox(ToyGenerator.Start start) {
        this.start = start;
    }

    /** Min X. */
    public int h() {
        return start.minX();
    }

    /** Min Z. */
    public int j() {
        return start.minZ();
    }

    /** Max X. */
    public int k() {
        return start.maxX();
    }

    /** Max Z. */
    public int m() {
        return start.maxZ();
    }
}
