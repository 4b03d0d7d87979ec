/*
 * Runs the same checks against FeatureScanner1_17 and FeatureScanner1_18, each built through a
 * ServerLevel that wraps a fresh ToyLevel. The checks cover how patterns resolve into ordered
 * target ids, and which target bits scanColumn reports from the fresh generator. They also cover
 * what presentTargets reads from the stored chunk and how borderChunks clamps the world border. A
 * target's bit is 1L shifted by its index in targets(). Callbacks for the same chunk are therefore
 * OR-ed together under IFeatureScanner.key.
 */
package engineer.skyouo.plugins.naturerevive.spigot.nms;

import engineer.skyouo.plugins.naturerevive.common.IFeatureScanner;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import standin.world.ToyChunk;
import standin.world.ToyGenerator;
import standin.world.ToyLevel;
import standin.world.ToyRegistry;
import standin.world.ToyServer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** The 1.17 and 1.18 scanners over the toy world, through the v1_17 stand-in. */
class FeatureScannerV1_17Test {

    /**
     * Matches the constructors of both scanner classes, so FeatureScanner1_17::new and
     * FeatureScanner1_18::new both fit here.
     */
    interface Factory {
        IFeatureScanner create(ServerLevel level, List<String> biomes, List<String> structures);
    }

    /**
     * One parameterized case; toString gives JUnit the name to label the run, and minY and height
     * shape the ToyLevel that each test builds.
     */
    record Version(String name, int minY, int height, Factory factory) {
        ToyLevel toy() {
            // Builds a new ToyLevel on every call, so border fields set in one test never reach
            // another.
            return new ToyLevel("world", false, 1L, minY, height, 8);
        }

        IFeatureScanner scanner(ToyLevel toy, List<String> biomes, List<String> structures) {
            // The scanner only ever sees the ToyLevel through this ServerLevel wrapper.
            return factory.create(new ServerLevel(toy), biomes, structures);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    static List<Version> versions() {
        // 1.17 gets blocks 0 to 255 and 1.18 gets -64 to 319, as minY to minY + height - 1.
        return List.of(new Version("1.17", 0, 256, FeatureScanner1_17::new),
                new Version("1.18", -64, 384, FeatureScanner1_18::new));
    }

    /**
     * Scans the square min..max on both axes, one x column at a time; a chunk reported twice keeps
     * the union of its bits.
     */
    private static Map<Long, Long> scan(IFeatureScanner scanner, int min, int max) {
        Map<Long, Long> hits = new HashMap<>();
        for (int x = min; x <= max; x++) {
            scanner.scanColumn(x, min, max, (cx, cz, bits) -> hits.merge(IFeatureScanner.key(cx, cz), bits, (a, b) -> a | b));
        }
        return hits;
    }

    @ParameterizedTest
    @MethodSource("versions")
    void resolvesPatternsAndReportsTheRest(Version v) {
        // Arrays.asList is used because List.of would reject the null entry; null and the blank
        // entry show up in neither result list.
        IFeatureScanner scanner = v.scanner(v.toy(),
                Arrays.asList("minecraft:desert", "desert", "*_ocean", "*ocean", "#is_ocean", null, "  ", "Desrt "),
                List.of("VILLAGE_PLAINS", "#village", "*_ruin"));
        // The glob must match the whole id: "*_ocean" misses "minecraft:ocean", "*ocean" adds it.
        assertEquals(List.of("biome:minecraft:desert", "biome:minecraft:deep_ocean", "biome:minecraft:ocean",
                "structure:minecraft:village_plains", "structure:minecraft:ocean_ruin"), scanner.targets());
        // The 1.17/1.18 scanners never resolve '#' tags.
        assertEquals(List.of("#is_ocean", "Desrt ", "#village"), scanner.unmatchedPatterns());
    }

    @ParameterizedTest
    @MethodSource("versions")
    void reportsBiomeOfTheFreshGenerator(Version v) {
        ToyLevel toy = v.toy();
        // Desert is the only target, so any hit must be exactly bit 0.
        Map<Long, Long> hits = scan(v.scanner(toy, List.of("desert"), List.of()), -8, 8);
        int seen = 0;
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                boolean anywhere = false;
                // Each q picks one of the chunk's 4x4 quart columns at quart y 16; for example, q
                // = 6 gives offsets (2, 1).
                for (int q = 0; q < 16; q++) {
                    anywhere |= toy.generator.biome(x * 4 + (q & 3), 16, z * 4 + (q >> 2), false) == ToyRegistry.DESERT;
                }
                // Quart y 16 is on the sample grid of both heights, above the deep dark.
                if (toy.generator.biome(x * 4, 16, z * 4, false) == ToyRegistry.DESERT) {
                    // Reached when the chunk's corner sample is desert, so the scanner must report
                    // desert there.
                    assertEquals(1L, hits.get(IFeatureScanner.key(x, z)), x + "," + z);
                    seen++;
                }
                // A chunk with no desert in any of its 16 columns must report nothing; chunks with
                // desert only off the corner are not checked either way.
                if (!anywhere) assertNull(hits.get(IFeatureScanner.key(x, z)), x + "," + z);
            }
        }
        // Without this, a world with no desert corner would pass the test vacuously.
        assertTrue(seen > 0);
    }

    @ParameterizedTest
    @MethodSource("versions")
    void reportsEveryChunkOfEachStructureBox(Version v) {
        ToyLevel toy = v.toy();
        // "*" matches every structure id, so every start the generator places owns a bit.
        IFeatureScanner scanner = v.scanner(toy, List.of(), List.of("*"));
        Set<List<Long>> hits = new HashSet<>();
        for (int x = -12; x <= 12; x++) {
            // A set of (cx, cz, bits) triples, so a chunk covered by two structures needs two
            // separate callbacks, each carrying one bit.
            scanner.scanColumn(x, -12, 12, (cx, cz, bits) -> hits.add(List.of((long) cx, (long) cz, bits)));
        }
        Set<List<Long>> expected = new HashSet<>();
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                // Expected hits come from every start in the scanned square, spread over every
                // chunk that its box overlaps.
                for (ToyGenerator.Start start : toy.generator.starts(x, z, false)) {
                    long bit = 1L << scanner.targets().indexOf("structure:" + start.structure());
                    // The >> 4 shift floors block coordinates to chunks, so a box from x -5 to 40
                    // covers chunks -1 to 2.
                    for (int cx = start.minX() >> 4; cx <= start.maxX() >> 4; cx++) {
                        for (int cz = start.minZ() >> 4; cz <= start.maxZ() >> 4; cz++) expected.add(List.of((long) cx, (long) cz, bit));
                    }
                }
            }
        }
        assertFalse(expected.isEmpty());
        // Boxes that reach past -12..12 still add expected chunks there, so the scanner must
        // report those chunks too.
        assertEquals(expected, hits);
    }

    @ParameterizedTest
    @MethodSource("versions")
    void presentTargetsReadTheStoredLegacyChunk(Version v) {
        ToyLevel toy = v.toy();
        // cherry_grove is the first biome pattern and so takes bit 0; the structure targets follow
        // the biomes.
        IFeatureScanner scanner = v.scanner(toy, List.of("cherry_grove", "forest", "plains"), List.of("*"));
        List<String> targets = scanner.targets();
        // Before any toy.load call in this test, presentTargets gives null for 0,0; for 40,40,
        // toy.load itself returns null.
        assertNull(scanner.presentTargets(0, 0));
        assertNull(toy.load(40, 40, false));
        assertNull(scanner.presentTargets(40, 40));

        // newBits collects cherry_grove and every ToyRegistry.NEW structure that is among the
        // targets; the stored chunks must never show these bits.
        long newBits = 1L; // cherry_grove
        for (String id : ToyRegistry.NEW) {
            if (targets.contains("structure:" + id)) newBits |= 1L << targets.indexOf("structure:" + id);
        }
        Map<Long, Long> fresh = scan(scanner, -8, 8);
        int lacking = 0;
        int withStructures = 0;
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                ToyChunk chunk = toy.load(x, z, false);
                long expected = 0L;
                // The expected bits are every structure the stored chunk holds a start or a
                // reference for.
                for (String id : chunk.starts().keySet()) expected |= 1L << targets.indexOf("structure:" + id);
                for (String id : chunk.references().keySet()) expected |= 1L << targets.indexOf("structure:" + id);
                if (expected != 0L) withStructures++;
                // Biomes are sampled at four corners of the quart grid (offsets 0 or 2) and on
                // every fourth quart layer; for 1.18, qy runs -16, -12 … 76, since (-64 + 383) >>
                // 2 is 79.
                for (int q = 0; q < 4; q++) {
                    for (int qy = v.minY() >> 2; qy <= (v.minY() + v.height() - 1) >> 2; qy += 4) {
                        int index = targets.indexOf("biome:" + ToyRegistry.BIOMES.get(chunk.biome(x * 4 + (q & 1) * 2, qy, z * 4 + (q >> 1) * 2)));
                        // A negative index means the biome is not a target and adds no bit.
                        if (index >= 0) expected |= 1L << index;
                    }
                }
                long present = scanner.presentTargets(x, z);
                assertEquals(expected, present, x + "," + z);
                // presentTargets reads the stored chunk, so bits that only the fresh generator
                // could produce must be absent.
                assertEquals(0L, present & newBits, x + "," + z);
                // Counts chunks where the fresh scan has cherry_grove, which the stored chunk was
                // just shown to lack.
                if ((fresh.getOrDefault(IFeatureScanner.key(x, z), 0L) & 1L) != 0L) lacking++;
            }
        }
        // Without such a chunk, the newBits check could not tell stored data from fresh data.
        assertTrue(lacking > 0, "no legacy chunk lacks a cherry grove the fresh generator has");
        assertTrue(withStructures > 0);
    }

    @ParameterizedTest
    @MethodSource("versions")
    void clampsBorderChunksToTheServerLimit(Version v) {
        ToyLevel toy = v.toy();
        toy.borderCenterX = 100;
        toy.borderCenterZ = -40;
        toy.borderSize = 64;
        // Centre 100,-40 with size 64 spans blocks 68..132 in x and -72..-8 in z, giving chunks
        // 4..8 and -5..-1. The array is ordered minX, minZ, maxX, maxZ.
        assertArrayEquals(new int[]{4, -5, 8, -1}, v.scanner(toy, List.of(), List.of()).borderChunks());
        // ToyServer.INSTANCE is shared by every test, so its limit is restored in finally even if
        // an assertion fails.
        int saved = ToyServer.INSTANCE.absoluteMaxWorldSize;
        try {
            ToyServer.INSTANCE.absoluteMaxWorldSize = 1000;
            toy.borderSize = 1e9;
            // A border of 1e9 exceeds the 1000-block limit, so the result is ±1000 blocks around
            // the origin: chunks -63..62, whatever the centre.
            assertArrayEquals(new int[]{-63, -63, 62, 62}, v.scanner(toy, List.of(), List.of()).borderChunks());
        } finally {
            ToyServer.INSTANCE.absoluteMaxWorldSize = saved;
        }
    }
}
