// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.world.level.levelgen.structure;

import standin.world.ToyGenerator;

public final class StructureStart {
    private final ToyGenerator.Start toy;

    public StructureStart(ToyGenerator.Start toy) {
        this.toy = toy;
    }

    /** The bounding box. */
    public StructureBoundingBox a() {
        return new StructureBoundingBox(toy);
    }

    /** Whether the start holds a structure; toy starts always do. */
    public boolean b() {
        return true;
    }

    public ToyGenerator.Start toy() {
        return toy;
    }
}
