/*
 * Keeps chunks in a map that never shrinks. Unloading only clears the loaded flag, unlike
 * Minecraft, which saves and drops unloaded chunks, and nothing is read from or written to disk.
 */
package standin.world;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in: one dimension of the toy world. It keeps every generated chunk in memory and knows
 * which are loaded. The chunks within {@code legacyRadius} of the spawn chunk are generated at
 * creation by the legacy generator, as if they predated the ids in {@link ToyRegistry#NEW}.
 */
public final class ToyLevel {
    public final String name;
    public final boolean nether;
    public final int minY;
    public final int height;
    public final ToyGenerator generator;
    public final ToyServer server = ToyServer.INSTANCE;
    public volatile double borderCenterX;
    public volatile double borderCenterZ;
    /**
     * Same default as Minecraft's world border size.
     */
    public volatile double borderSize = 59_999_968;
    /** How often a chunk was resent to players after an in-place change. */
    public final AtomicInteger resends = new AtomicInteger();

    private final ConcurrentHashMap<Long, ToyChunk> chunks = new ConcurrentHashMap<>();
    private final Set<Long> loaded = ConcurrentHashMap.newKeySet();

    public ToyLevel(String name, boolean nether, long seed, int minY, int height, int legacyRadius) {
        this.name = name;
        this.nether = nether;
        this.minY = minY;
        this.height = height;
        this.generator = new ToyGenerator(seed, nether);
        for (int x = -legacyRadius; x <= legacyRadius; x++) {
            for (int z = -legacyRadius; z <= legacyRadius; z++) {
                chunks.put(ToyGenerator.key(x, z), generator.generate(x, z, minY, height, true));
            }
        }
    }

    public long seed() {
        return generator.seed;
    }

    public boolean isGenerated(int x, int z) {
        return chunks.containsKey(ToyGenerator.key(x, z));
    }

    public boolean isLoaded(int x, int z) {
        return loaded.contains(ToyGenerator.key(x, z));
    }

    public ToyChunk chunkIfLoaded(int x, int z) {
        return isLoaded(x, z) ? chunks.get(ToyGenerator.key(x, z)) : null;
    }

    /** Loads a chunk, generating it first when asked to; null when it was never generated and is not to be. */
    public ToyChunk load(int x, int z, boolean generate) {
        long key = ToyGenerator.key(x, z);
        ToyChunk chunk = generate
                ? chunks.computeIfAbsent(key, ignored -> generator.generate(x, z, minY, height, false))
                : chunks.get(key);
        if (chunk != null) loaded.add(key);
        return chunk;
    }

    public void unload(int x, int z) {
        loaded.remove(ToyGenerator.key(x, z));
    }

    public Set<Long> loadedKeys() {
        return Set.copyOf(loaded);
    }

    /** Regenerates a chunk from the current generator in place: starts, references, biomes and blocks. */
    public ToyChunk regenerate(int x, int z) {
        ToyChunk fresh = generator.generate(x, z, minY, height, false);
        ToyChunk live = chunks.putIfAbsent(ToyGenerator.key(x, z), fresh);
        if (live != null) live.copyFrom(fresh);
        return live != null ? live : fresh;
    }
}
