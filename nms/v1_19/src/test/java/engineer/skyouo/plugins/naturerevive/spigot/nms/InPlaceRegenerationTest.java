/*
 * Tests the InPlaceRegeneration classes through their static prepare and apply, each paired with
 * its matching FeatureScanner and run once per entry of versions. regeneratesALegacyChunkInPlace
 * drives the whole path through the scanner's captureArea and prepareArea, then apply. It checks
 * the live chunk against the same seed generated afresh. answersOnlyCapturedRectangleChunks calls
 * prepare directly to check which chunks a Scratch answers. Each test builds its own ToyLevel, so
 * no state leaks between them.
 */
package engineer.skyouo.plugins.naturerevive.spigot.nms;

import static engineer.skyouo.plugins.naturerevive.common.IFeatureScanner.key;
import static org.junit.jupiter.api.Assertions.*;

import engineer.skyouo.plugins.naturerevive.common.IFeatureScanner;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ProtoChunk;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import standin.world.ToyChunk;
import standin.world.ToyLevel;

class InPlaceRegenerationTest {
    /**
     * These functional shapes let method references to each class's static methods stand in for
     * one another.
     */
    interface Ctor { IFeatureScanner make(ServerLevel level, List<String> biomes, List<String> structures); }
    interface Apply { void apply(ServerLevel level, ProtoChunk prepared, boolean resend); }
    interface Lookup { ProtoChunk chunk(int x, int z); }
    /** prepare over the rectangle (0, 0)-(1, 0) with margin 1. */
    interface Prepare { Lookup prepare(ServerLevel level, Map<Long, Object> captured); }

    static Arguments v(String version, Ctor ctor, Apply apply, Prepare prepare) {
        return Arguments.of(version, ctor, apply, prepare);
    }

    static Stream<Arguments> versions() {
        // The Scratch that each prepare returns is exposed only through its chunk method
        // reference.
        return Stream.of(
                v("1.21", FeatureScanner1_21::new, InPlaceRegeneration1_21::apply,
                        (l, c) -> InPlaceRegeneration1_21.prepare(l, 0, 0, 1, 0, 1, c)::chunk),
                v("1.21.3", FeatureScanner1_21_3::new, InPlaceRegeneration1_21_3::apply,
                        (l, c) -> InPlaceRegeneration1_21_3.prepare(l, 0, 0, 1, 0, 1, c)::chunk),
                v("1.21.4", FeatureScanner1_21_4::new, InPlaceRegeneration1_21_4::apply,
                        (l, c) -> InPlaceRegeneration1_21_4.prepare(l, 0, 0, 1, 0, 1, c)::chunk),
                v("1.21.11", FeatureScanner1_21_11::new, InPlaceRegeneration1_21_11::apply,
                        (l, c) -> InPlaceRegeneration1_21_11.prepare(l, 0, 0, 1, 0, 1, c)::chunk),
                v("26.1.2", FeatureScanner26_1_2::new, InPlaceRegeneration26_1_2::apply,
                        (l, c) -> InPlaceRegeneration26_1_2.prepare(l, 0, 0, 1, 0, 1, c)::chunk),
                v("26.2", FeatureScanner26_2::new, InPlaceRegeneration26_2::apply,
                        (l, c) -> InPlaceRegeneration26_2.prepare(l, 0, 0, 1, 0, 1, c)::chunk),
                v("26.3", FeatureScanner26_3::new, InPlaceRegeneration26_3::apply,
                        (l, c) -> InPlaceRegeneration26_3.prepare(l, 0, 0, 1, 0, 1, c)::chunk));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("versions")
    void regeneratesALegacyChunkInPlace(String version, Ctor ctor, Apply apply, Prepare prepare) {
        ToyLevel toy = new ToyLevel("world", false, 1L, -64, 384, 8);
        ServerLevel level = new ServerLevel(toy);
        IFeatureScanner scanner = ctor.make(level, List.of("cherry_grove"), List.of("trail_ruins"));
        // The same seed with no legacy chunks (but 0, 0) tells what a fresh chunk holds.
        ToyLevel freshToy = new ToyLevel("fresh", false, 1L, -64, 384, 0);
        IFeatureScanner fresh = ctor.make(new ServerLevel(freshToy), List.of("cherry_grove"), List.of("trail_ruins"));
        // The search starts at (-6, -6) and moves along z first. It looks for a chunk that loads
        // with neither target (mask 0) while the fresh level holds both (mask 3, meaning bits 0
        // and 1, cherry_grove and trail_ruins).
        int x = -6;
        int z = -6;
        while (!(toy.load(x, z, false) != null && scanner.presentTargets(x, z) == 0
                && freshToy.load(x, z, true) != null && fresh.presentTargets(x, z) == 3)) {
            // A rejected chunk is unloaded again, so only the chosen chunk stays loaded in toy.
            toy.unload(x, z);
            if (++z > 6) {
                z = -6;
                // Passing x = 6 means the model offers no such chunk, and the test fails here.
                assertTrue(++x <= 6, "the model has a legacy chunk lacking cherry grove and trail ruins");
            }
        }

        // The area is the chosen chunk and its east neighbour. The search never reached column x +
        // 1, so the neighbour is not loaded.
        long[] area = {key(x, z), key(x + 1, z)};
        Map<Long, Object> prepared = scanner.prepareArea(area, scanner.captureArea(area));
        assertTrue(prepared.containsKey(key(x + 1, z)));
        // The neighbour still has a key, but with a null value, because it was not loaded at
        // capture.
        assertNull(prepared.get(key(x + 1, z)), "not loaded at capture");
        ProtoChunk proto = (ProtoChunk) prepared.get(key(x, z));
        // resend true must cause exactly one biome resend, which is checked below.
        apply.apply(level, proto, true);

        assertEquals(3L, scanner.presentTargets(x, z));
        ToyChunk live = toy.chunkIfLoaded(x, z);
        ToyChunk expected = freshToy.chunkIfLoaded(x, z);
        assertTrue(live.unsaved);
        assertEquals(1, toy.resends.get());
        // Every section's blocks and biomes must equal those of the fresh level.
        for (int i = 0; i < expected.sections.length; i++) {
            assertArrayEquals(expected.sections[i].blocks, live.sections[i].blocks, "section " + i);
            assertArrayEquals(expected.sections[i].biomes, live.sections[i].biomes, "section " + i);
        }
        assertEquals(expected.starts(), live.starts());
        assertEquals(expected.references(), live.references());

        // Once the chunk is unloaded, apply must throw instead of writing.
        toy.unload(x, z);
        assertThrows(IllegalStateException.class, () -> apply.apply(level, proto, false));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("versions")
    void answersOnlyCapturedRectangleChunks(String version, Ctor ctor, Apply apply, Prepare prepare) {
        ServerLevel level = new ServerLevel(new ToyLevel("world", false, 1L, -64, 384, 2));
        // Of the captured keys, (0, 0) is in the rectangle, while (-1, 0) and (1, 1) lie only in
        // the margin ring. (1, 0) is in the rectangle but was not captured. So only (0, 0) may be
        // answered.
        Lookup scratch = prepare.prepare(level, Map.of(key(0, 0), Map.of(), key(-1, 0), Map.of(), key(1, 1), Map.of()));
        assertNotNull(scratch.chunk(0, 0));
        assertNull(scratch.chunk(1, 0));
        assertNull(scratch.chunk(-1, 0));
        assertNull(scratch.chunk(1, 1));
    }
}
