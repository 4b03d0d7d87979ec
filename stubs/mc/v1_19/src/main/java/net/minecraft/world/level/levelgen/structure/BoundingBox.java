// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.world.level.levelgen.structure;

/** A box in blocks, bounds inclusive. */
public record BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
}
