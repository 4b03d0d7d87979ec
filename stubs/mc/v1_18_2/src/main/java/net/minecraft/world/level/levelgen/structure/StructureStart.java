// Stand-in for Minecraft's internal class of this name (version group 1.18.2), over the toy world model.
package net.minecraft.world.level.levelgen.structure;

import standin.world.ToyGenerator;

public final class StructureStart {
    private final ToyGenerator.Start start;

    public StructureStart(ToyGenerator.Start start) {
        this.start = start;
    }

    /** Every toy start has pieces, so it is valid. */
    public boolean isValid() {
        // Fixed true here; Minecraft's is false when the start has no pieces.
        return true;
    }

    public BoundingBox getBoundingBox() {
        return new BoundingBox(start.minX(), start.minY(), start.minZ(), start.maxX(), start.maxY(), start.maxZ());
    }
}
