package engineer.skyouo.plugins.naturerevive.common;

import java.util.List;
import java.util.Map;

/**
 * Version-agnostic feature scanner. Implementations resolve patterns against a
 * single world's registries and materialize/read structures and biomes.
 */
public interface IFeatureScanner {

    /** Matches are accumulated in a long mask, so at most this many targets exist. */
    int MAX_TARGETS = 64;

    /** Pack/unpack chunk coordinates as a single long key. */
    static long key(int chunkX, int chunkZ) { return ((long) chunkX & 0xFFFFFFFFL) | (((long) chunkZ & 0xFFFFFFFFL) << 32); }

    /**
     * The low 32 bits cast back to int restore the sign, so chunkX -1 stored as 0xFFFFFFFF reads
     * back as -1.
     */
    static int x(long key) { return (int) key; }

    /**
     * The unsigned shift brings the high half down without sign fill, and the int cast restores
     * chunkZ's sign.
     */
    static int z(long key) { return (int) (key >>> 32); }

    /** Human-readable targets (biomes prefixed "biome:", structures "structure:"). */
    List<String> targets();

    /** Patterns that matched nothing in the registries (likely typos). */
    List<String> unmatchedPatterns();

    /** World border clamped to the server's maximum world size: {minCx, minCz, maxCx, maxCz}. */
    int[] borderChunks();

    /**
     * Discovery target matches for one column, reported to the sink as they are
     * found. A structure is reported for every chunk overlapping its bounding
     * box; biomes are sampled per chunk. Null/empty patterns yield no hits.
     */
    void scanColumn(int chunkX, int minChunkZ, int maxChunkZ, HitSink sink);

    /**
     * Presence-check targets present in an ALREADY LOADED chunk, without
     * materializing anything. Returns null if the chunk is not loaded.
     */
    Long presentTargets(int chunkX, int chunkZ);

    /** Whether captureArea and prepareArea are implemented. */
    default boolean supportsAreaPreparation() {
        // Callers must check this first, since the default captureArea and prepareArea throw.
        return false;
    }

    /** Captures the state needed to prepare the given chunks. */
    default Object captureArea(long[] chunks) {
        throw new UnsupportedOperationException("Area preparation is not implemented on this Minecraft version.");
    }

    /** Prepares the given chunks from a previously captured state. */
    default Map<Long, Object> prepareArea(long[] chunks, Object captured) {
        throw new UnsupportedOperationException("Area preparation is not implemented on this Minecraft version.");
    }

    /** Receives the matched target bits for a chunk. */
    interface HitSink {
        /**
         * Bit i set means targets().get(i) matched; biome and structure targets share one bit
         * space.
         */
        void accept(int chunkX, int chunkZ, long bits);
    }

}
