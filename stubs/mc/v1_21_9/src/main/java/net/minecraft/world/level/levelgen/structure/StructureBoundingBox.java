// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Spigot's names), over the toy world model.
package net.minecraft.world.level.levelgen.structure;

/** The horizontal extent of a box, in blocks, bounds inclusive. */
public final class StructureBoundingBox {
    /**
     * Minecraft's boxes also hold min and max y; these don't.
     */
    private final int minX;
    private final int minZ;
    private final int maxX;
    private final int maxZ;

    public StructureBoundingBox(int minX, int minZ, int maxX, int maxZ) {
        this.minX = minX;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxZ = maxZ;
    }

    /** Min x. */
    public int h() {
        return minX;
    }

    /** Min z. */
    public int j() {
        return minZ;
    }

    /** Max x. */
    public int k() {
        return maxX;
    }

    /** Max z. */
    public int m() {
        return maxZ;
    }
}
