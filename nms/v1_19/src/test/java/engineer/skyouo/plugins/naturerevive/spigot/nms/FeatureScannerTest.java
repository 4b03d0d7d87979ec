/*
 * Tests every FeatureScanner class against the toy world from standin.world, running each test
 * once per entry of scanners, which maps a version label to a constructor. All tests share the
 * static TOY level, whose chunks -8..8 on both axes are loaded in the static block. FRESH reads
 * biomes straight from the toy generator, so the expected results for freshly generated chunks are
 * computed apart from the scanner. Results are compared as masks per chunk key, where bit i stands
 * for the scanner's i-th target. biomeBits and scan build those masks from the model and from
 * scanColumn. clampsBorder changes the shared border and restores it in finally.
 */
package engineer.skyouo.plugins.naturerevive.spigot.nms;

import static org.junit.jupiter.api.Assertions.*;

import engineer.skyouo.plugins.naturerevive.common.IFeatureScanner;
import java.lang.reflect.Field;
import java.util.*;
import java.util.stream.Stream;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import standin.world.*;

class FeatureScannerTest {
    /**
     * With this single shape, every scanner's constructor can be stored as a method reference.
     */
    interface Ctor { IFeatureScanner make(ServerLevel level, List<String> biomes, List<String> structures); }
    interface BiomeAt { int at(int qx, int qy, int qz); }

    static final ToyLevel TOY = new ToyLevel("world", false, 1L, -64, 384, 8);
    static final ServerLevel LEVEL = new ServerLevel(TOY);
    static final BiomeAt FRESH = (qx, qy, qz) -> TOY.generator.biome(qx, qy, qz, false);
    static {
        for (int x = -8; x <= 8; x++) for (int z = -8; z <= 8; z++) TOY.load(x, z, false);
    }

    static Stream<Arguments> scanners() {
        // LinkedHashMap keeps insertion order, so the parameterized cases run in the order listed.
        Map<String, Ctor> all = new LinkedHashMap<>();
        all.put("1.19", FeatureScanner1_19::new);
        all.put("1.19.1", FeatureScanner1_19_1::new);
        all.put("1.19.3", FeatureScanner1_19_3::new);
        all.put("1.19.4", FeatureScanner1_19_4::new);
        all.put("1.20.1", FeatureScanner1_20_1::new);
        all.put("1.20.2", FeatureScanner1_20_2::new);
        all.put("1.20.4", FeatureScanner1_20_4::new);
        all.put("1.20.6", FeatureScanner1_20_6::new);
        all.put("1.21", FeatureScanner1_21::new);
        all.put("1.21.3", FeatureScanner1_21_3::new);
        all.put("1.21.4", FeatureScanner1_21_4::new);
        all.put("1.21.11", FeatureScanner1_21_11::new);
        all.put("26.1.2", FeatureScanner26_1_2::new);
        all.put("26.2", FeatureScanner26_2::new);
        all.put("26.3", FeatureScanner26_3::new);
        // 26.3 once more with the climate shortcut off, so its biomes come from the resolver.
        all.put("26.3 resolver", (level, biomes, structures) -> {
            FeatureScanner26_3 scanner = new FeatureScanner26_3(level, biomes, structures);
            try {
                Field slope = FeatureScanner26_3.class.getDeclaredField("depthSlope");
                slope.setAccessible(true);
                // With no biome patterns the slope is not checked. Otherwise it must equal the toy
                // generator's depth per quart with its sign flipped.
                if (!biomes.isEmpty()) assertEquals(-ToyGenerator.DEPTH_PER_QUART, slope.getDouble(scanner));
                // Writing NaN into the private field is what turns the climate shortcut off for
                // this entry.
                slope.setDouble(scanner, Double.NaN);
            } catch (ReflectiveOperationException e) {
                // A missing or unreadable field fails the test, rather than letting the plain
                // scanner run under this label.
                throw new AssertionError(e);
            }
            return scanner;
        });
        return all.entrySet().stream().map(e -> Arguments.of(e.getKey(), e.getValue()));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("scanners")
    void resolvesPatterns(String version, Ctor ctor) {
        // The patterns mix a full id, a bare name, a wildcard, a tag, empty, null and blank
        // entries, and a misspelling. The expected targets hold each id once, with biomes before
        // structures. Only desrt and #no_such_tag come back as unmatched, so empty, null and blank
        // patterns are dropped without a report.
        IFeatureScanner s = ctor.make(LEVEL, Arrays.asList("minecraft:desert", "forest", "*ocean", "#is_forest", "", null, " ", "desrt"),
                List.of("#village", "ancient_city", "#no_such_tag"));
        assertEquals(List.of("biome:minecraft:desert", "biome:minecraft:forest", "biome:minecraft:ocean",
                "biome:minecraft:deep_ocean", "biome:minecraft:cherry_grove", "structure:minecraft:village_plains",
                "structure:minecraft:village_desert", "structure:minecraft:ancient_city"), s.targets());
        assertEquals(List.of("desrt", "#no_such_tag"), s.unmatchedPatterns());
        IFeatureScanner tag = ctor.make(LEVEL, List.of("#is_ocean"), List.of());
        // A tag on its own expands to its member biomes.
        assertEquals(List.of("biome:minecraft:ocean", "biome:minecraft:deep_ocean"), tag.targets());
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("scanners")
    void reportsFreshBiomes(String version, Ctor ctor) {
        // cherry_grove is listed first, so it owns bit 0, which the assertTrue below looks for.
        IFeatureScanner s = ctor.make(LEVEL, List.of("cherry_grove", "deep_dark", "desert", "*ocean"), List.of());
        Map<Long, Long> expected = new HashMap<>();
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                // The expected masks come from FRESH, so the scan must report what fresh
                // generation would place rather than what the loaded chunks hold. Chunks with no
                // match get no entry.
                long bits = biomeBits(s.targets(), x, z, FRESH);
                if (bits != 0) expected.put(IFeatureScanner.key(x, z), bits);
            }
        }
        assertTrue(expected.values().stream().anyMatch(bits -> (bits & 1) != 0), "cherry_grove somewhere");
        // The scan over -8..8 must give exactly these entries, with none extra.
        assertEquals(expected, scan(s, -8, 8, -8, 8));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("scanners")
    void reportsStructuresOnEveryCoveredChunk(String version, Ctor ctor) {
        IFeatureScanner s = ctor.make(LEVEL, List.of(), List.of("*"));
        Map<Long, Long> expected = new HashMap<>();
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                // Each start marks every chunk its block bounds touch. For example, minX -20 and
                // maxX 40 cover chunks -20 >> 4 = -2 through 40 >> 4 = 2.
                for (ToyGenerator.Start start : TOY.generator.starts(x, z, false)) {
                    long bit = 1L << s.targets().indexOf("structure:" + start.structure());
                    for (int cx = start.minX() >> 4; cx <= start.maxX() >> 4; cx++)
                        for (int cz = start.minZ() >> 4; cz <= start.maxZ() >> 4; cz++)
                            expected.merge(IFeatureScanner.key(cx, cz), bit, (a, b) -> a | b);
                }
            }
        }
        // This guards against a vacuous pass when the model places no starts.
        assertFalse(expected.isEmpty());
        assertEquals(expected, scan(s, -12, 12, -12, 12));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("scanners")
    void presentTargetsReadsLoadedChunks(String version, Ctor ctor) {
        IFeatureScanner s = ctor.make(LEVEL, List.of("cherry_grove", "plains", "deep_dark"), List.of("*"));
        // Chunk (100, 100) was never loaded, so presentTargets answers null rather than 0.
        assertNull(s.presentTargets(100, 100));
        boolean freshOnly = false;
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                ToyChunk chunk = TOY.chunkIfLoaded(x, z);
                // The expected mask comes from the loaded chunk itself: its biomes on the same
                // grid, plus its starts and references.
                long expected = biomeBits(s.targets(), x, z, chunk::biome);
                for (String id : chunk.starts().keySet()) expected |= 1L << s.targets().indexOf("structure:" + id);
                for (String id : chunk.references().keySet()) expected |= 1L << s.targets().indexOf("structure:" + id);
                long present = s.presentTargets(x, z);
                assertEquals(expected, present, x + "," + z);
                // A legacy chunk never holds cherry_grove (bit 0), though the fresh generator puts it there.
                assertEquals(0, present & 1);
                // Where fresh generation puts cherry_grove, a one-chunk scan still reports bit 0,
                // so scan and presentTargets disagree on the same chunk.
                if ((biomeBits(s.targets(), x, z, FRESH) & 1) != 0) {
                    freshOnly = true;
                    assertEquals(1, scan(s, x, x, z, z).get(IFeatureScanner.key(x, z)) & 1);
                }
            }
        }
        // This proves at least one such chunk was met.
        assertTrue(freshOnly);
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("scanners")
    void clampsBorder(String version, Ctor ctor) {
        try {
            // A border far beyond the limit is clamped to the server's absolute maximum world
            // size.
            TOY.borderSize = 1e12;
            int max = ToyServer.INSTANCE.absoluteMaxWorldSize;
            // The order is min X, min Z, max X, max Z, in chunks. The upper edge uses max - 1, the
            // last block inside.
            assertArrayEquals(new int[] {-max >> 4, -max >> 4, (max - 1) >> 4, (max - 1) >> 4},
                    ctor.make(LEVEL, List.of("plains"), List.of()).borderChunks());
            TOY.borderSize = 100;
            TOY.borderCenterX = 1000.5;
            TOY.borderCenterZ = -1000.5;
            // Width 100 around (1000.5, -1000.5) spans x 950.5..1050.5 and z -1050.5..-950.5.
            // Blocks 950 and 1050 fall in chunks 59 and 65, and blocks -1051 and -951 fall in
            // chunks -66 and -60.
            assertArrayEquals(new int[] {59, -66, 65, -60}, ctor.make(LEVEL, List.of("plains"), List.of()).borderChunks());
        } finally {
            // TOY is shared by every test, so the border is put back even when an assertion fails.
            TOY.borderSize = 59_999_968;
            TOY.borderCenterX = 0;
            TOY.borderCenterZ = 0;
        }
    }

    /** The scanner's biome sampling grid: quarts 0 and 2 across, every fourth quart up. */
    static long biomeBits(List<String> targets, int chunkX, int chunkZ, BiomeAt biomes) {
        // Example: min Y -64 and height 384 give qy -16, -12, ..., 76, which is 24 layers. Times
        // the four columns at quarts 0 and 2 in x and z, that makes 96 lookups per chunk.
        long bits = 0;
        for (int dx = 0; dx < 4; dx += 2)
            for (int dz = 0; dz < 4; dz += 2)
                for (int qy = TOY.minY >> 2; qy <= (TOY.minY + TOY.height - 1) >> 2; qy += 4) {
                    int bit = targets.indexOf("biome:" + ToyRegistry.BIOMES.get(biomes.at(chunkX * 4 + dx, qy, chunkZ * 4 + dz)));
                    // A biome that is not a target has index -1 and sets no bit.
                    if (bit >= 0) bits |= 1L << bit;
                }
        return bits;
    }

    static Map<Long, Long> scan(IFeatureScanner s, int minX, int maxX, int minZ, int maxZ) {
        // scanColumn runs once per x over the whole z range. Merging with OR lets a chunk that is
        // reported more than once keep every bit.
        Map<Long, Long> hits = new HashMap<>();
        for (int x = minX; x <= maxX; x++)
            s.scanColumn(x, minZ, maxZ, (cx, cz, bits) -> hits.merge(IFeatureScanner.key(cx, cz), bits, (a, b) -> a | b));
        return hits;
    }
}
