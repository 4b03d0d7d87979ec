/*
 * Builds the search rectangle in chunks from the border bounds, optionally narrowed to a square
 * around the border's center, and answers its size and membership.
 */
package engineer.skyouo.plugins.naturerevive.spigot.managers.features;

/**
 * Inclusive chunk rectangle. When both a world border and a radius are
 * present the intersection is searched; it can therefore be empty.
 */
public record FeatureArea(int minX, int minZ, int maxX, int maxZ) {

    public static FeatureArea of(int[] borderChunks, int radiusBlocks) {
        FeatureArea border = new FeatureArea(borderChunks[0], borderChunks[1], borderChunks[2], borderChunks[3]);
        if (radiusBlocks <= 0) return border;

        // floorDiv rounds negative sums down; bounds -7 and 6 give center -1.
        int centerX = Math.floorDiv(border.minX + border.maxX, 2);
        int centerZ = Math.floorDiv(border.minZ + border.maxZ, 2);
        // Blocks round up to chunks, so 100 blocks becomes 7.
        int radiusChunks = Math.ceilDiv(radiusBlocks, 16);
        return new FeatureArea(
                Math.max(border.minX, centerX - radiusChunks),
                Math.max(border.minZ, centerZ - radiusChunks),
                Math.min(border.maxX, centerX + radiusChunks),
                Math.min(border.maxZ, centerZ + radiusChunks));
    }

    public long chunks() {
        // An inverted rectangle counts as zero chunks.
        if (maxX < minX || maxZ < minZ) return 0L;
        // Widened to long so large areas do not overflow.
        return ((long) maxX - minX + 1L) * ((long) maxZ - minZ + 1L);
    }

    public boolean contains(int x, int z) {
        return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
    }
}
