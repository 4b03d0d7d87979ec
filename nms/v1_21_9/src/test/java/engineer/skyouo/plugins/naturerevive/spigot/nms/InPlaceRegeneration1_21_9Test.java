/*
 * Checks the in-place path from captureArea through prepareArea to
 * InPlaceRegeneration1_21_9.apply. It finds a loaded chunk whose stored data lacks the cherry
 * grove that fresh generation puts there, then replaces it. Afterwards the live chunk's blocks,
 * biomes, structure starts and references must equal a fresh generate, it must be marked unsaved,
 * and it must be resent exactly once. It also checks that prepare answers only captured chunks
 * inside its rectangle, and that apply refuses an unloaded chunk.
 */
package engineer.skyouo.plugins.naturerevive.spigot.nms;

import static engineer.skyouo.plugins.naturerevive.common.IFeatureScanner.key;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.level.chunk.ProtoChunk;
import org.junit.jupiter.api.Test;
import standin.world.ToyChunk;
import standin.world.ToyLevel;

class InPlaceRegeneration1_21_9Test {

    @Test
    void applyReplacesALegacyChunkWithItsFreshGeneration() {
        ToyLevel toy = new ToyLevel("world", false, 1L, -64, 384, 8);
        WorldServer level = new WorldServer(toy);
        var scanner = new FeatureScanner1_21_9(level, List.of("cherry_grove"), List.of());
        // a legacy chunk without the cherry grove that the fresh generator has; its east neighbour stays unloaded
        int x = 0;
        int z = 0;
        // Each candidate is loaded and unloaded again unless chosen, so only the chosen chunk
        // stays loaded. With cherry_grove as the only target, fresh mask 1 means fresh generation
        // has it and presentTargets 0 means the stored chunk lacks it.
        search:
        for (x = -7; x <= 7; x++) {
            for (z = -7; z <= 7; z++) {
                long[] fresh = {0};
                scanner.scanColumn(x, z, z, (hx, hz, bits) -> fresh[0] |= bits);
                toy.load(x, z, false);
                if (fresh[0] == 1 && scanner.presentTargets(x, z) == 0) break search;
                toy.unload(x, z);
            }
        }
        assertEquals(0L, scanner.presentTargets(x, z));
        ToyChunk live = toy.chunkIfLoaded(x, z);
        assertFalse(live.unsaved);

        long[] area = {key(x, z), key(x + 1, z)};
        Map<Long, Object> prepared = scanner.prepareArea(area, scanner.captureArea(area));
        // The east neighbour was never loaded, so prepareArea holds no prepared chunk for it.
        assertNull(prepared.get(key(x + 1, z)));
        ProtoChunk chunk = (ProtoChunk) prepared.get(key(x, z));
        InPlaceRegeneration1_21_9.apply(level, chunk, true);

        assertEquals(1L, scanner.presentTargets(x, z));
        assertTrue(live.unsaved);
        // Passing true to apply is what makes the ToyLevel record one resend.
        assertEquals(1, toy.resends.get());
        ToyChunk fresh = toy.generator.generate(x, z, -64, 384, false);
        for (int i = 0; i < fresh.sections.length; i++) {
            assertArrayEquals(fresh.sections[i].blocks, live.sections[i].blocks);
            assertArrayEquals(fresh.sections[i].biomes, live.sections[i].biomes);
        }
        assertEquals(fresh.starts(), live.starts());
        assertEquals(fresh.references(), live.references());

        // only captured chunks of the rectangle are answered, never the ring around it
        var scratch = InPlaceRegeneration1_21_9.prepare(level, x, z, x, z, 1,
                Map.of(key(x, z), Map.of(), key(x - 1, z), Map.of()));
        assertNotNull(scratch.chunk(x, z));
        assertNull(scratch.chunk(x - 1, z));

        toy.unload(x, z);
        // Once the chunk is unloaded, apply with the same prepared chunk throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class,
                () -> InPlaceRegeneration1_21_9.apply(level, chunk, false));
    }
}
