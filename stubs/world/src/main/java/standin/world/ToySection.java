/*
 * Stores one block per column, where Minecraft's sections hold 4096.
 */
package standin.world;

/** Stand-in: sixteen blocks of a toy chunk's height; one coarse block per column and 4x4x4 biome cells. */
public final class ToySection {
    /** Block ids (see {@link ToyRegistry#BLOCKS}), indexed by {@code z * 16 + x}. */
    public final byte[] blocks = new byte[256];
    /** Biome ids (see {@link ToyRegistry#BIOMES}), indexed by {@code (y * 4 + z) * 4 + x} in quarts. */
    public final byte[] biomes = new byte[64];

    public void copyFrom(ToySection other) {
        System.arraycopy(other.blocks, 0, blocks, 0, blocks.length);
        System.arraycopy(other.biomes, 0, biomes, 0, biomes.length);
    }
}
