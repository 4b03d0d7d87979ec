// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.world.level.levelgen.structure;

import standin.world.ToyGenerator;

public final class StructureStart {
    public final ToyGenerator.Start toy;

    public StructureStart(ToyGenerator.Start toy) {
        this.toy = toy;
    }

    /** Toy starts always have pieces. */
    public boolean isValid() {
        // Minecraft's returns false for a start that has no pieces.
        return true;
    }

    public BoundingBox getBoundingBox() {
        return new BoundingBox(toy.minX(), toy.minY(), toy.minZ(), toy.maxX(), toy.maxY(), toy.maxZ());
    }
}
