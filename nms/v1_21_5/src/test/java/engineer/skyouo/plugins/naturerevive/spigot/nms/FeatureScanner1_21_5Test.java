/*
 * Tests FeatureScanner1_21_5 against a ToyLevel world. It covers how patterns resolve into biome
 * and structure targets, scans of fresh generation, reads of stored chunks, and world-border
 * clamping. Each test builds its expected bit masks on its own from ToyGenerator and ToyChunk
 * data, using the helpers here to mirror the scanner's sample grid and bit layout. Whole maps or
 * masks are compared, so a missing or extra chunk fails. A new level is built before every test,
 * so border changes never reach another test.
 */
package engineer.skyouo.plugins.naturerevive.spigot.nms;

import static org.junit.jupiter.api.Assertions.*;

import engineer.skyouo.plugins.naturerevive.common.IFeatureScanner;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.level.WorldServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.world.ToyChunk;
import standin.world.ToyGenerator;
import standin.world.ToyLevel;
import standin.world.ToyRegistry;
import standin.world.ToyServer;

class FeatureScanner1_21_5Test {
    /** With "*" the targets are the registry in order: biome bit = biome id, structure bit = index in STRUCTURES. */
    static final List<String> ALL = List.of("*");

    ToyLevel toy;
    WorldServer level;

    @BeforeEach
    void world() {
        // A minimum y of -64 and a height of 384 give quart y from -16 to 79, the range that
        // sampled hard-codes.
        toy = new ToyLevel("world", false, 1L, -64, 384, 8);
        level = new WorldServer(toy);
    }

    FeatureScanner1_21_5 scanner(List<String> biomes, List<String> structures) {
        return new FeatureScanner1_21_5(level, biomes, structures);
    }

    interface Biomes {
        int at(int quartX, int quartY, int quartZ);
    }

    /** Biome bits on the scanners' sample grid: quart offsets 0 and 2, every fourth quart from -16 to 79. */
    static long sampled(Biomes biomes, int chunkX, int chunkZ) {
        // Each biome found sets bit 1L << id, so ids must stay below 64 to keep their bits
        // distinct. The grid is 2 × 2 columns by 24 quart levels (-16, -12, … 76), 96 samples in
        // all.
        long bits = 0;
        for (int dx = 0; dx < 4; dx += 2)
            for (int dz = 0; dz < 4; dz += 2)
                for (int qy = -16; qy <= 79; qy += 4) bits |= 1L << biomes.at(chunkX * 4 + dx, qy, chunkZ * 4 + dz);
        return bits;
    }

    static long structureBit(String id) {
        return 1L << ToyRegistry.STRUCTURES.indexOf(ToyRegistry.structure(id));
    }

    /** What presentTargets must report for a stored chunk, with "*" patterns on both sides. */
    static long stored(ToyChunk chunk, int structureOffset) {
        long bits = sampled(chunk::biome, chunk.x, chunk.z);
        // Starts and references set the same bit, so a chunk that only references a structure
        // reports it just like the chunk holding its start. The offset puts structure bits after
        // biome bits, because with "*" on both sides the targets list the biomes first.
        for (String id : chunk.starts().keySet()) bits |= structureBit(id) << structureOffset;
        for (String id : chunk.references().keySet()) bits |= structureBit(id) << structureOffset;
        return bits;
    }

    Map<Long, Long> scan(IFeatureScanner scanner, int radius) {
        // Hits are ORed per chunk key because one chunk can be reported more than once, for
        // instance by several structures covering it.
        Map<Long, Long> hits = new HashMap<>();
        for (int x = -radius; x <= radius; x++) {
            scanner.scanColumn(x, -radius, radius, (cx, cz, bits) -> hits.merge(IFeatureScanner.key(cx, cz), bits, (a, b) -> a | b));
        }
        return hits;
    }

    @Test
    void resolvesPatterns() {
        // Trace: "forest" gains the minecraft namespace. "*_ocean" and "#is_ocean" only repeat
        // targets already added and add nothing. "#is_forest" adds only cherry_grove. Blanks and
        // null are skipped without being reported, and misspelled or unknown patterns are kept in
        // order as unmatched.
        FeatureScanner1_21_5 s = scanner(
                Arrays.asList("minecraft:desert", "forest", "*ocean", "*_ocean", "#is_forest", "#is_ocean", " ", null, "desret", "#no_such_tag"),
                List.of("#village", "ancient_city", "#bad tag!"));
        assertEquals(List.of("biome:minecraft:desert", "biome:minecraft:forest", "biome:minecraft:ocean",
                "biome:minecraft:deep_ocean", "biome:minecraft:cherry_grove", "structure:minecraft:village_plains",
                "structure:minecraft:village_desert", "structure:minecraft:ancient_city"), s.targets());
        assertEquals(List.of("desret", "#no_such_tag", "#bad tag!"), s.unmatchedPatterns());
    }

    @Test
    void scansFreshBiomes() {
        Map<Long, Long> expected = new HashMap<>();
        // Expected masks come straight from the generator, with its last argument false, over the
        // 25 × 25 chunks of a radius 12 scan.
        for (int x = -12; x <= 12; x++)
            for (int z = -12; z <= 12; z++) {
                final int cx = x, cz = z;
                expected.put(IFeatureScanner.key(x, z), sampled((qx, qy, qz) -> toy.generator.biome(qx, qy, qz, false), cx, cz));
            }
        assertEquals(expected, scan(scanner(ALL, List.of()), 12));
        // Requires at least one scanned chunk to hold cherry grove, the biome the stored chunks
        // lack, so the comparison covers it.
        assertTrue(expected.values().stream().anyMatch(bits -> (bits & 1L << ToyRegistry.CHERRY_GROVE) != 0));
    }

    @Test
    void reportsStructuresForEveryCoveredChunk() {
        Map<Long, Long> expected = new HashMap<>();
        // Block bounds shift right by 4 into chunk coordinates, flooring negatives. A box from x
        // -20 to 35 covers chunks -2 to 2, and every one of them gets the structure's bit.
        for (int x = -24; x <= 24; x++)
            for (int z = -24; z <= 24; z++)
                for (ToyGenerator.Start start : toy.generator.starts(x, z, false))
                    for (int cx = start.minX() >> 4; cx <= start.maxX() >> 4; cx++)
                        for (int cz = start.minZ() >> 4; cz <= start.maxZ() >> 4; cz++)
                            expected.merge(IFeatureScanner.key(cx, cz), structureBit(start.structure()), (a, b) -> a | b);
        assertFalse(expected.isEmpty());
        assertEquals(expected, scan(scanner(List.of(), ALL), 24));
    }

    @Test
    void presentTargetsReadStoredChunks() {
        FeatureScanner1_21_5 s = scanner(ALL, ALL);
        int offset = ToyRegistry.BIOMES.size();
        // Chunk 3, 3 is not loaded yet, so presentTargets answers null rather than 0.
        assertNull(s.presentTargets(3, 3));
        boolean lacksCherry = false;
        for (int x = -8; x <= 8; x++)
            for (int z = -8; z <= 8; z++) {
                ToyChunk chunk = toy.load(x, z, false);
                long present = s.presentTargets(x, z);
                assertEquals(stored(chunk, offset), present);
                final int cx = x, cz = z;
                long fresh = sampled((qx, qy, qz) -> toy.generator.biome(qx, qy, qz, false), cx, cz);
                // Records a chunk whose stored data lacks cherry grove while fresh generation has
                // it, which shows presentTargets reads the stored chunk and not the generator.
                lacksCherry |= (present & 1L << ToyRegistry.CHERRY_GROVE) == 0 && (fresh & 1L << ToyRegistry.CHERRY_GROVE) != 0;
            }
        assertTrue(lacksCherry, "some legacy chunk lacks cherry_grove that the fresh generator has");
    }

    @Test
    void clampsBorderChunks() {
        toy.borderCenterX = 100;
        toy.borderCenterZ = -40;
        toy.borderSize = 64;
        // Center 100, -40 with size 64 spans blocks 68 to 132 and -72 to -8. The lower bounds
        // shift to chunks 4 and -5. The upper bounds drop by one first: (132 - 1) >> 4 = 8 and (-8
        // - 1) >> 4 = -1. The result is in the order minX, minZ, maxX, maxZ.
        assertArrayEquals(new int[]{4, -5, 8, -1}, scanner(List.of("plains"), List.of()).borderChunks());
        try {
            toy.borderSize = 1e12;
            int limit = ToyServer.INSTANCE.absoluteMaxWorldSize;
            // An oversized border is clamped to the server's absolute maximum world size around 0,
            // ignoring the center 100, -40 that is still set.
            assertArrayEquals(new int[]{-limit >> 4, -limit >> 4, (limit - 1) >> 4, (limit - 1) >> 4},
                    scanner(List.of("plains"), List.of()).borderChunks());
        } finally {
            toy.borderSize = 59_999_968;
        }
    }
}
