// Stand-in for Minecraft's internal class of this name (version group 1.21.7, Spigot's names), over the toy world model.
package net.minecraft.world.level.levelgen.structure;

import standin.world.ToyGenerator;

public final class StructureStart {
    /** The toy start behind this start. */
    public final ToyGenerator.Start toy;

    public StructureStart(ToyGenerator.Start toy) {
        this.toy = toy;
    }

    /** The bounding box. */
    public StructureBoundingBox a() {
        return new StructureBoundingBox(toy.minX(), toy.minZ(), toy.maxX(), toy.maxZ());
    }

    /** Whether the start holds a structure; toy starts always do. */
    public boolean b() {
        // Minecraft answers false for a start that has no pieces.
        return true;
    }
}
