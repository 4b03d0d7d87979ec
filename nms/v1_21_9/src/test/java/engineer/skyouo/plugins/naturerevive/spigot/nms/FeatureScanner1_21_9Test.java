/*
 * Tests FeatureScanner1_21_9 against a ToyLevel wrapped in a WorldServer. The tests check how
 * biome and structure patterns resolve into the ordered targets list, and how scanColumn reports
 * one bit mask per chunk for freshly generated terrain. They also check how presentTargets reads a
 * loaded chunk's stored biomes and structures, and how borderChunks clamps the border. Bit i of
 * every mask stands for targets().get(i), so each test builds its expected mask from ToyGenerator
 * or ToyChunk data and compares it with the scanner's output. The shared level is built once and
 * only read afterwards; the border test builds its own.
 */
package engineer.skyouo.plugins.naturerevive.spigot.nms;

import static engineer.skyouo.plugins.naturerevive.common.IFeatureScanner.key;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.WorldServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.world.ToyChunk;
import standin.world.ToyGenerator;
import standin.world.ToyLevel;
import standin.world.ToyRegistry;
import standin.world.ToySection;
import standin.world.ToyServer;

class FeatureScanner1_21_9Test {
    private static ToyLevel toy;
    private static WorldServer level;

    @BeforeAll
    static void world() {
        toy = new ToyLevel("world", false, 1L, -64, 384, 8);
        // Loads every chunk from -8 to 8 on both axes, 289 in all;
        // presentTargetsReadsTheStoredChunk walks exactly this range and relies on chunkIfLoaded
        // finding each one.
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) toy.load(x, z, false);
        }
        level = new WorldServer(toy);
    }

    /** Biome targets "*" and structure targets "*": bit i is biome id i, then the structures in registry order. */
    private static FeatureScanner1_21_9 all() {
        return new FeatureScanner1_21_9(level, List.of("*"), List.of("*"));
    }

    /**
     * Precondition: target is in targets(), since the shift uses its index; a long mask holds at
     * most 64 targets.
     */
    private static long bit(FeatureScanner1_21_9 scanner, String target) {
        return 1L << scanner.targets().indexOf(target);
    }

    @Test
    void resolvesIdsNamesGlobsAndTags() {
        // Blank and null patterns are dropped without being reported, "Plains" matches regardless
        // of case, and a biome matched twice (deep_ocean by the glob and the tag) appears once, at
        // its first match.
        var scanner = new FeatureScanner1_21_9(level,
                Arrays.asList("minecraft:desert", "Plains", "*_ocean", "#is_ocean", "#is_forest", " ", null, "desrt"),
                List.of("#village", "ancient_city", "#no_such_tag"));
        // "*_ocean" must match the whole id, so it takes deep_ocean only; "#is_ocean" adds ocean
        assertEquals(List.of("biome:minecraft:desert", "biome:minecraft:plains", "biome:minecraft:deep_ocean",
                "biome:minecraft:ocean", "biome:minecraft:forest", "biome:minecraft:cherry_grove",
                "structure:minecraft:village_plains", "structure:minecraft:village_desert",
                "structure:minecraft:ancient_city"), scanner.targets());
        // Only patterns that matched nothing are reported, in input order, biome patterns before
        // structure patterns.
        assertEquals(List.of("desrt", "#no_such_tag"), scanner.unmatchedPatterns());

        var tagOnly = new FeatureScanner1_21_9(level, List.of("#is_ocean"), List.of("#ruins"));
        // Here ocean precedes deep_ocean, so when nothing earlier matched, the order of a tag's
        // members is kept.
        assertEquals(List.of("biome:minecraft:ocean", "biome:minecraft:deep_ocean", "structure:minecraft:ocean_ruin",
                "structure:minecraft:trail_ruins"), tagOnly.targets());
        assertEquals(List.of(), tagOnly.unmatchedPatterns());
    }

    @Test
    void scanColumnReportsTheFreshBiomes() {
        var scanner = new FeatureScanner1_21_9(level, List.of("*"), List.of());
        // With "*" the targets are ToyRegistry.BIOMES in order, so the shift by a raw biome id
        // below selects that biome's target bit.
        assertEquals(ToyRegistry.BIOMES.stream().map(id -> "biome:" + id).toList(), scanner.targets());
        ToyGenerator generator = toy.generator;
        for (int cx = -3; cx <= 3; cx++) {
            Map<Long, Long> hits = new HashMap<>();
            // The callback may be called more than once for a chunk, so masks are ORed per chunk
            // key.
            scanner.scanColumn(cx, -3, 3, (x, z, bits) -> hits.merge(key(x, z), bits, (a, b) -> a | b));
            for (int cz = -3; cz <= 3; cz++) {
                long bits = hits.getOrDefault(key(cx, cz), 0L);
                // the chunk's corner column at the bottom is sampled; nothing outside the fresh chunk is reported
                assertNotEquals(0, bits & 1L << generator.biome(cx * 4, -16, cz * 4, false));
                long fresh = 0;
                for (ToySection section : generator.generate(cx, cz, -64, 384, false).sections) {
                    for (byte biome : section.biomes) fresh |= 1L << biome;
                }
                // Every reported bit must be a biome id found in some section of the freshly
                // generated chunk.
                assertEquals(0, bits & ~fresh);
            }
        }
    }

    @Test
    void structureIsReportedForEveryChunkItsBoxCovers() {
        // Only structures are targets, so each callback carries exactly one bit; a chunk touched
        // by two structures gets two calls.
        var scanner = new FeatureScanner1_21_9(level, List.of(), List.of("*"));
        Set<String> hits = new HashSet<>();
        for (int cx = -24; cx <= 24; cx++) {
            scanner.scanColumn(cx, -24, 24, (x, z, bits) -> {
                assertEquals(1, Long.bitCount(bits));
                hits.add(x + "," + z + " " + scanner.targets().get(Long.numberOfTrailingZeros(bits)));
            });
        }
        Set<String> expected = new HashSet<>();
        for (int x = -24; x <= 24; x++) {
            for (int z = -24; z <= 24; z++) {
                for (ToyGenerator.Start start : toy.generator.starts(x, z, false)) {
                    // Start boxes are in block coordinates; >> 4 floors to the chunk, so minX -1
                    // gives chunk -1 and maxX 31 gives chunk 1.
                    for (int rx = start.minX() >> 4; rx <= start.maxX() >> 4; rx++) {
                        for (int rz = start.minZ() >> 4; rz <= start.maxZ() >> 4; rz++) {
                            expected.add(rx + "," + rz + " structure:" + start.structure());
                        }
                    }
                }
            }
        }
        // Guards against a vacuous pass in which both sets are empty.
        assertTrue(expected.size() > 20);
        assertEquals(expected, hits);
    }

    @Test
    void presentTargetsReadsTheStoredChunk() {
        var scanner = all();
        // Chunk (40, 40) lies outside the loaded -8..8 range, so presentTargets answers null.
        assertNull(scanner.presentTargets(40, 40));
        long cherry = bit(scanner, "biome:minecraft:cherry_grove");
        int checked = 0;
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                ToyChunk chunk = toy.chunkIfLoaded(x, z);
                long expected = 0;
                for (String id : chunk.starts().keySet()) expected |= bit(scanner, "structure:" + id);
                for (String id : chunk.references().keySet()) expected |= bit(scanner, "structure:" + id);
                for (int qx : new int[]{0, 2}) {
                    for (int qz : new int[]{0, 2}) {
                        // Samples quarter offsets 0 and 2 in x and z and quarter y from -16 to 76
                        // in steps of 4. That is 4 columns of 24 samples, 96 in all; chunk (1, 0),
                        // for example, samples quarter x 4 and 6 and quarter z 0 and 2.
                        for (int qy = -16; qy < 80; qy += 4) expected |= 1L << chunk.biome(x * 4 + qx, qy, z * 4 + qz);
                    }
                }
                assertEquals(expected, scanner.presentTargets(x, z));
                long[] fresh = {0};
                // Only bits reported for this very chunk are kept from the fresh scan.
                scanner.scanColumn(x, z, z, (hx, hz, bits) -> fresh[0] |= hx == chunk.x && hz == chunk.z ? bits : 0);
                if ((fresh[0] & cherry) != 0 && !chunk.references().isEmpty()) {
                    // a legacy chunk that lacks the cherry grove the fresh generator puts there
                    assertEquals(0, expected & cherry);
                    checked++;
                }
            }
        }
        // At least one such chunk must exist, or the check above never ran.
        assertTrue(checked > 0);
    }

    @Test
    void borderChunksAreClampedToTheMaxWorldSize() {
        ToyLevel own = new ToyLevel("world", false, 1L, -64, 384, 0);
        WorldServer ownLevel = new WorldServer(own);
        own.borderCenterX = 16;
        own.borderSize = 320;
        // Border centred at x 16 with size 320 spans blocks x -144 to 176 and z -160 to 160. Its
        // chunks are floorDiv(-144, 16) = -9, floorDiv(-160, 16) = -10, (176 - 1) >> 4 = 10 and
        // (160 - 1) >> 4 = 9.
        assertArrayEquals(new int[]{-9, -10, 10, 9}, new FeatureScanner1_21_9(ownLevel, List.of(), List.of()).borderChunks());
        own.borderSize = 1e12;
        int max = ToyServer.INSTANCE.absoluteMaxWorldSize;
        int saved = max;
        // absoluteMaxWorldSize belongs to the shared ToyServer.INSTANCE, so finally restores it
        // for the other tests.
        try {
            ToyServer.INSTANCE.absoluteMaxWorldSize = max = 100_000;
            // A border of 1e12 is clamped to max = 100000, giving chunks floorDiv(-100000, 16) =
            // -6250 and (100000 - 1) >> 4 = 6249.
            assertArrayEquals(new int[]{Math.floorDiv(-max, 16), Math.floorDiv(-max, 16), (max - 1) >> 4, (max - 1) >> 4},
                    new FeatureScanner1_21_9(ownLevel, List.of(), List.of()).borderChunks());
        } finally {
            ToyServer.INSTANCE.absoluteMaxWorldSize = saved;
        }
    }
}
