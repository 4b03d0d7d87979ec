// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Mojang's name: the scanner does not name it), over the toy world model.
package net.minecraft.world.level.levelgen.structure;

import standin.world.ToyGenerator;

public final class StructureStart {
    private final ToyGenerator.Start start;

    public StructureStart(ToyGenerator.Start start) {
        this.start = start;
    }

    /** The bounding box. */
    public StructureBoundingBox a() {
        return new StructureBoundingBox(start.minX(), start.minZ(), start.maxX(), start.maxZ());
    }

    /** Whether the start is valid: a toy start always has its pieces. */
    public boolean b() {
        return true;
    }

    public ToyGenerator.Start toy() {
        return start;
    }
}
