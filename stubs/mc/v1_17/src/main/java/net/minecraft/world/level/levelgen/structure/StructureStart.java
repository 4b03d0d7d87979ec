// Stand-in for Minecraft's internal class of this name (version group 1.17-1.18), over the toy world model.
package net.minecraft.world.level.levelgen.structure;

import standin.world.ToyGenerator;

public final class StructureStart<C> {
    private final ToyGenerator.Start start;

    /** Stand-in: a view of a toy structure start. */
    public StructureStart(ToyGenerator.Start start) {
        this.start = start;
    }

    public boolean isValid() {
        // Minecraft's start is valid only when it has pieces.
        return true;
    }

    public BoundingBox getBoundingBox() {
        return new BoundingBox(start.minX(), start.minY(), start.minZ(), start.maxX(), start.maxY(), start.maxZ());
    }
}
