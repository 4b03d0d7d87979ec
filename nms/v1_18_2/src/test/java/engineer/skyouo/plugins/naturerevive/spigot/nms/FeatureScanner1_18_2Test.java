/*
 * Tests FeatureScanner1_18_2 over one shared ToyLevel with blocks -64 to 319. Patterns resolve to
 * target ids, including '#' tags, and targets are ordered biomes first, then structures.
 * scanColumn reports biomes and structure boxes from the fresh generator, while presentTargets
 * reads the stored chunk. borderChunks clamps the border to the server's maximum world size. The
 * tests set the shared TOY's border fields and the server limit, and restore both afterwards.
 */
package engineer.skyouo.plugins.naturerevive.spigot.nms;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import standin.world.ToyChunk;
import standin.world.ToyGenerator;
import standin.world.ToyLevel;
import standin.world.ToyRegistry;
import standin.world.ToyServer;

class FeatureScanner1_18_2Test {
    /**
     * Static and shared by every test, so any test that changes its fields must reset them.
     */
    private static final ToyLevel TOY = new ToyLevel("world", false, 1L, -64, 384, 8);
    private static final ServerLevel LEVEL = new ServerLevel(TOY);

    private static FeatureScanner1_18_2 scanner(List<String> biomes, List<String> structures) {
        return new FeatureScanner1_18_2(LEVEL, biomes, structures);
    }

    /**
     * Like a square scan, but with separate x and z ranges, so a single chunk can be scanned on
     * its own.
     */
    private static Map<Long, Long> scan(FeatureScanner1_18_2 scanner, int minX, int maxX, int minZ, int maxZ) {
        Map<Long, Long> hits = new HashMap<>();
        for (int x = minX; x <= maxX; x++) {
            scanner.scanColumn(x, minZ, maxZ, (cx, cz, bits) -> hits.merge(ToyGenerator.key(cx, cz), bits, (a, b) -> a | b));
        }
        return hits;
    }

    /**
     * With '|' as delimiter, a quoted '' is an empty string and an empty cell is null. Expected
     * ids are space-separated, and UNMATCHED marks a pattern that should resolve to nothing.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "biome     | minecraft:desert | biome:minecraft:desert",
            "biome     | '  Desert '      | biome:minecraft:desert",
            "biome     | *ocean           | biome:minecraft:ocean biome:minecraft:deep_ocean",
            "biome     | *_ocean          | biome:minecraft:deep_ocean",
            "biome     | #is_ocean        | biome:minecraft:ocean biome:minecraft:deep_ocean",
            "structure | #village         | structure:minecraft:village_plains structure:minecraft:village_desert",
            "structure | ancient_city     | structure:minecraft:ancient_city",
            "biome     | ''               | ''",
            "biome     |                  | ''",
            "biome     | desertt          | UNMATCHED",
            "biome     | #no_such_tag     | UNMATCHED",
            "structure | desert           | UNMATCHED",
    })
    void resolvesPatterns(String kind, String pattern, String expected) {
        // Arrays.asList accepts the null row, where List.of would throw.
        List<String> patterns = Arrays.asList(pattern);
        FeatureScanner1_18_2 scanner = kind.equals("biome") ? scanner(patterns, List.of()) : scanner(List.of(), patterns);
        // An unmatched pattern yields no target and comes back in unmatchedPatterns exactly as
        // given.
        if (expected.equals("UNMATCHED")) {
            assertEquals(List.of(), scanner.targets());
            assertEquals(patterns, scanner.unmatchedPatterns());
        } else {
            // "".split(" ") yields one empty string, so an empty expectation is mapped to an empty
            // list first.
            assertEquals(expected.isEmpty() ? List.of() : List.of(expected.split(" ")), scanner.targets());
            assertEquals(List.of(), scanner.unmatchedPatterns());
        }
    }

    @Test
    void biomesTakeLowBitsAndDuplicatesCountOnce() {
        // #is_forest adds forest and cherry_grove, and forest, already present, counts once. The
        // bits are 1 (forest), 2 (cherry_grove) and 4 (village_plains).
        FeatureScanner1_18_2 scanner = scanner(List.of("forest", "#is_forest"), List.of("village_plains"));
        assertEquals(List.of("biome:minecraft:forest", "biome:minecraft:cherry_grove", "structure:minecraft:village_plains"),
                scanner.targets());
        assertEquals(List.of(), scanner.unmatchedPatterns());
    }

    @Test
    void reportsTheFreshBiomeOfAChunk() {
        int[] cherry = null;
        int[] none = null;
        // Walks chunks along z = 0 until it finds both a chunk whose corner sample is cherry_grove
        // and a chunk with no cherry_grove at all.
        for (int x = -40; x <= 40 && (cherry == null || none == null); x++) {
            if (cherry == null && TOY.generator.biome(x * 4, 16, 0, false) == ToyRegistry.CHERRY_GROVE) {
                cherry = new int[]{x, 0};
            }
            if (none == null && !hasFreshCherry(x, 0)) {
                none = new int[]{x, 0};
            }
        }
        assertNotNull(cherry);
        assertNotNull(none);
        FeatureScanner1_18_2 scanner = scanner(List.of("cherry_grove"), List.of());
        assertEquals(1L, scan(scanner, cherry[0], cherry[0], 0, 0).get(ToyGenerator.key(cherry[0], 0)));
        assertNull(scan(scanner, none[0], none[0], 0, 0).get(ToyGenerator.key(none[0], 0)));
    }

    private static boolean hasFreshCherry(int chunkX, int chunkZ) {
        for (int qx = 0; qx < 4; qx++) {
            for (int qz = 0; qz < 4; qz++) {
                // Quart y -16..79 covers blocks -64..319, the whole height of TOY.
                for (int qy = -16; qy < 80; qy++) {
                    if (TOY.generator.biome(chunkX * 4 + qx, qy, chunkZ * 4 + qz, false) == ToyRegistry.CHERRY_GROVE) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Test
    void reportsAStructureForEveryChunkItsBoxCovers() {
        // "*" resolves to every structure, so every start the generator places has a bit.
        FeatureScanner1_18_2 scanner = scanner(List.of(), List.of("*"));
        Map<Long, Long> expected = new HashMap<>();
        List<ToyGenerator.Start> starts = new ArrayList<>();
        for (int x = -24; x <= 24; x++) {
            for (int z = -24; z <= 24; z++) {
                starts.addAll(TOY.generator.starts(x, z, false));
            }
        }
        for (ToyGenerator.Start start : starts) {
            long bit = 1L << scanner.targets().indexOf("structure:" + start.structure());
            for (int x = start.minX() >> 4; x <= start.maxX() >> 4; x++) {
                for (int z = start.minZ() >> 4; z <= start.maxZ() >> 4; z++) {
                    // Several starts can overlap one chunk, so their bits are OR-ed under that
                    // chunk's key.
                    expected.merge(ToyGenerator.key(x, z), bit, (a, b) -> a | b);
                }
            }
        }
        // Guards that at least one box crosses a chunk boundary, so spreading over several chunks
        // is actually exercised.
        assertTrue(starts.stream().anyMatch(start -> start.maxX() - start.minX() > 16), "a start spans chunks");
        // The expected map may include chunks outside -24..24 if a box overhangs the square, and
        // the scan must match those too.
        assertEquals(expected, scan(scanner, -24, 24, -24, 24));
    }

    @Test
    void presentTargetsReadTheLoadedChunk() {
        // cherry_grove takes bit 1 and forest bit 2; the structures follow from bit 4 upward.
        FeatureScanner1_18_2 scanner = scanner(List.of("cherry_grove", "forest"), List.of("*"));
        // presentTargets yields null, not 0, for a chunk it has no stored data for.
        assertNull(scanner.presentTargets(200, 200));
        assertNull(scanner.presentTargets(8, 8));
        ToyChunk chunk = null;
        for (int x = -8; x <= 8 && chunk == null; x++) {
            for (int z = -8; z <= 8 && chunk == null; z++) {
                ToyChunk legacy = TOY.load(x, z, false);
                // Needs a chunk whose fresh corner sample is cherry_grove and whose stored data
                // has at least one structure reference.
                if (TOY.generator.biome(x * 4, 16, z * 4, false) == ToyRegistry.CHERRY_GROVE && !legacy.references().isEmpty()) {
                    chunk = legacy;
                }
            }
        }
        assertNotNull(chunk, "a legacy chunk where the fresh generator has cherry_grove and a structure reaches in");
        long structures = 0;
        for (String id : chunk.starts().keySet()) {
            structures |= 1L << scanner.targets().indexOf("structure:" + id);
        }
        for (String id : chunk.references().keySet()) {
            structures |= 1L << scanner.targets().indexOf("structure:" + id);
        }
        // The legacy chunk stores forest where the fresh generator would put cherry_grove.
        assertEquals(structures | 2L, scanner.presentTargets(chunk.x, chunk.z));
        // scanColumn still reports the fresh cherry_grove (bit 1) for the same chunk, so the two
        // methods differ on purpose.
        assertEquals(1L, scan(scanner(List.of("cherry_grove"), List.of()), chunk.x, chunk.x, chunk.z, chunk.z)
                .get(chunk.key()));
    }

    @Test
    void borderChunksAreClampedToTheMaxWorldSize() {
        ToyServer server = ToyServer.INSTANCE;
        int maxSize = server.absoluteMaxWorldSize;
        try {
            TOY.borderCenterX = 100;
            // The fractional centre -40.5 gives z blocks -72.5..-8.5, which still lands in chunks
            // -5..-1.
            TOY.borderCenterZ = -40.5;
            TOY.borderSize = 64;
            assertArrayEquals(new int[]{4, -5, 8, -1}, scanner(List.of(), List.of()).borderChunks());
            TOY.borderSize = 1e9;
            // With the server's unchanged limit, the 1e9 border clamps to chunks
            // -1874999..1874998.
            assertArrayEquals(new int[]{-1874999, -1874999, 1874998, 1874998}, scanner(List.of(), List.of()).borderChunks());
            server.absoluteMaxWorldSize = 1000;
            // Lowering the limit to 1000 blocks narrows the same border to chunks -63..62.
            assertArrayEquals(new int[]{-63, -63, 62, 62}, scanner(List.of(), List.of()).borderChunks());
        } finally {
            // Restores the server limit and TOY's border, so later tests see the defaults again.
            server.absoluteMaxWorldSize = maxSize;
            TOY.borderCenterX = 0;
            TOY.borderCenterZ = 0;
            TOY.borderSize = 59_999_968;
        }
    }
}
