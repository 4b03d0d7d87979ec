/*
 * Tests FeatureScanner1_21_7 against one shared ToyLevel whose chunks -8 to 8 are loaded once,
 * before the level is wrapped. It covers pattern resolution, fresh biome and structure scans
 * through scanColumn, presentTargets on loaded chunks, and world-border clamping. Bits are indexes
 * into targets(), so a single target always reports 1L. Because the level is shared, the border
 * test restores everything it changes.
 */
package engineer.skyouo.plugins.naturerevive.spigot.nms;

import static org.junit.jupiter.api.Assertions.*;

import engineer.skyouo.plugins.naturerevive.common.IFeatureScanner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.WorldServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import standin.world.ToyChunk;
import standin.world.ToyGenerator;
import standin.world.ToyLevel;
import standin.world.ToyRegistry;
import standin.world.ToyServer;

class FeatureScanner1_21_7Test {
    private static final ToyLevel TOY = new ToyLevel("world", false, 1L, -64, 384, 8);
    private static final WorldServer LEVEL;
    /**
     * -64 >> 2 = -16 and (-64 + 384 - 1) >> 2 = 319 >> 2 = 79: the lowest and highest quart y of
     * the level's height range.
     */
    private static final int MIN_QY = -64 >> 2;
    private static final int MAX_QY = (-64 + 384 - 1) >> 2;

    static {
        // Chunks are loaded before the WorldServer is built, and every test sees them.
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) TOY.load(x, z, false);
        }
        LEVEL = new WorldServer(TOY);
    }

    private static FeatureScanner1_21_7 scanner(List<String> biomes, List<String> structures) {
        return new FeatureScanner1_21_7(LEVEL, biomes, structures);
    }

    /** All hits of a one-chunk scan, merged per chunk key. */
    private static Map<Long, Long> scan(IFeatureScanner scanner, int x, int z) {
        Map<Long, Long> hits = new HashMap<>();
        // scanColumn gets x and the z range z to z, a one-chunk column. Hits for other chunks,
        // such as those a structure covers, still land in the map.
        scanner.scanColumn(x, z, z, (hx, hz, bits) -> hits.merge(IFeatureScanner.key(hx, hz), bits, (a, b) -> a | b));
        return hits;
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "minecraft:desert | biome:minecraft:desert",
            "Desert           | biome:minecraft:desert",
            "*ocean           | biome:minecraft:ocean biome:minecraft:deep_ocean",
            "*_ocean          | biome:minecraft:deep_ocean",
            "#is_ocean        | biome:minecraft:ocean biome:minecraft:deep_ocean",
            "#minecraft:is_forest | biome:minecraft:forest biome:minecraft:cherry_grove",
            "desret           | ''",
            "#nope            | ''"})
    void resolvesBiomePatterns(String pattern, String expected) {
        var s = scanner(List.of(pattern), List.of());
        // Expected targets are space-separated. An empty value means the pattern resolves to
        // nothing and must come back as the only unmatched pattern.
        List<String> targets = expected.isEmpty() ? List.of() : List.of(expected.split(" "));
        assertEquals(targets, s.targets());
        assertEquals(targets.isEmpty() ? List.of(pattern) : List.of(), s.unmatchedPatterns());
    }

    @Test
    void resolvesStructuresAndSkipsBlanks() {
        // "DESERT" matches desert again and is dropped as a duplicate. "village_*" adds only
        // villages already taken from "#village". null, "" and " " are skipped without being
        // reported, so only the misspelled "ancient_cty" is unmatched.
        var s = scanner(Arrays.asList("desert", " ", null, "forest", "DESERT"),
                Arrays.asList("#village", "", "trail_ruins", "village_*", "ancient_cty"));
        assertEquals(List.of("biome:minecraft:desert", "biome:minecraft:forest",
                "structure:minecraft:village_plains", "structure:minecraft:village_desert",
                "structure:minecraft:trail_ruins"), s.targets());
        assertEquals(List.of("ancient_cty"), s.unmatchedPatterns());
    }

    @Test
    void reportsTheFreshBiomeOfAChunk() {
        for (int[] c : new int[][]{{40, -25}, {-3, 7}, {200, 13}}) {
            // The target is the fresh biome at the chunk's lowest sampled quart, so that biome is
            // on the sample grid. Chunks such as 200, 13 lie far outside the loaded square, which
            // shows scans need no loaded chunk.
            int biome = TOY.generator.biome(c[0] * 4, MIN_QY, c[1] * 4, false);
            var s = scanner(List.of(ToyRegistry.BIOMES.get(biome)), List.of());
            assertEquals(1L, scan(s, c[0], c[1]).get(IFeatureScanner.key(c[0], c[1])));
        }
    }

    @Test
    void reportsEveryChunkAStructureBoxCovers() {
        int starts = 0;
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                for (ToyGenerator.Start start : TOY.generator.starts(x, z, false)) {
                    Set<Long> covered = new HashSet<>();
                    for (int cx = start.minX() >> 4; cx <= start.maxX() >> 4; cx++) {
                        for (int cz = start.minZ() >> 4; cz <= start.maxZ() >> 4; cz++) covered.add(IFeatureScanner.key(cx, cz));
                    }
                    // Scanning only the start's own chunk must report exactly the chunks its box
                    // covers, each with bit 0.
                    Map<Long, Long> hits = scan(scanner(List.of(), List.of(start.structure())), x, z);
                    assertEquals(covered, hits.keySet(), start.toString());
                    assertTrue(hits.values().stream().allMatch(bits -> bits == 1L));
                    starts++;
                }
            }
        }
        // Requires more than five starts, so the check is not passed by a near-empty model.
        assertTrue(starts > 5);
    }

    @Test
    void presentTargetsReadTheLoadedChunk() {
        var s = scanner(List.of("*"), List.of("*"));
        // Chunk 20, 20 is outside the loaded square, so the answer is null, not 0.
        assertNull(s.presentTargets(20, 20));
        int cherry = s.targets().indexOf("biome:minecraft:cherry_grove");
        int legacyWithout = 0;
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                ToyChunk chunk = TOY.chunkIfLoaded(x, z);
                long expected = 0;
                // A structure's starts and references set the same bit, found by its index in
                // targets().
                for (String id : chunk.starts().keySet()) expected |= 1L << s.targets().indexOf("structure:" + id);
                for (String id : chunk.references().keySet()) expected |= 1L << s.targets().indexOf("structure:" + id);
                // Mirrors the scanner's grid: quart offsets 0 and 2 in x and z, and every fourth
                // quart from MIN_QY.
                for (int qx = 0; qx < 4; qx += 2) {
                    for (int qz = 0; qz < 4; qz += 2) {
                        for (int qy = MIN_QY; qy <= MAX_QY; qy += 4) {
                            int biome = chunk.biome(x * 4 + qx, qy, z * 4 + qz);
                            expected |= 1L << s.targets().indexOf("biome:" + ToyRegistry.BIOMES.get(biome));
                        }
                    }
                }
                long present = s.presentTargets(x, z);
                assertEquals(expected, present);
                // Counts loaded chunks that lack cherry grove while a fresh scan of the same chunk
                // has it, which shows presentTargets reads the loaded chunk.
                if ((present & 1L << cherry) == 0 && (scan(s, x, z).get(IFeatureScanner.key(x, z)) & 1L << cherry) != 0) {
                    legacyWithout++;
                }
            }
        }
        assertTrue(legacyWithout > 0, "some legacy chunk lacks the cherry grove the fresh generator has");
    }

    @Test
    void borderChunksAreClamped() {
        double size = TOY.borderSize;
        try {
            TOY.borderCenterX = 100;
            TOY.borderCenterZ = -50;
            TOY.borderSize = 64;
            // Center 100, -50 with size 64 spans blocks 68 to 132 and -82 to -18. That gives 68 >>
            // 4 = 4, -82 >> 4 = -6, (132 - 1) >> 4 = 8 and (-18 - 1) >> 4 = -2.
            assertArrayEquals(new int[]{4, -6, 8, -2}, scanner(List.of(), List.of()).borderChunks());
            TOY.borderCenterX = 0;
            TOY.borderCenterZ = 0;
            TOY.borderSize = 1e9;
            int cap = ToyServer.INSTANCE.absoluteMaxWorldSize;
            // A border of 1e9 blocks is clamped to the server's absolute maximum world size,
            // giving the same chunk bounds on both axes.
            assertArrayEquals(new int[]{-cap >> 4, -cap >> 4, (cap - 1) >> 4, (cap - 1) >> 4},
                    scanner(List.of(), List.of()).borderChunks());
        } finally {
            // Restores the shared level's border for the tests that follow.
            TOY.borderCenterX = 0;
            TOY.borderCenterZ = 0;
            TOY.borderSize = size;
        }
    }
}
