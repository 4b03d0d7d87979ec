/*
 * Tests InPlaceRegeneration1_21_7 through FeatureScanner1_21_7. The first test searches the
 * ToyGenerator model for a chunk whose legacy generation lacks cherry grove, while its fresh
 * generation has it and trail ruins covers it. It regenerates that chunk and checks the live chunk
 * now equals the fresh one. The second test checks which chunks prepare answers for.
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
import standin.world.ToyGenerator;
import standin.world.ToyLevel;
import standin.world.ToyRegistry;

class InPlaceRegeneration1_21_7Test {

    /** Whether the chunk's scanner sample grid holds the biome, from the fresh or the legacy generator. */
    private static boolean sampled(ToyLevel toy, int x, int z, int biome, boolean legacy) {
        for (int qx = 0; qx < 4; qx += 2) {
            for (int qz = 0; qz < 4; qz += 2) {
                // (toy.minY + toy.height) >> 2 is 80 for -64 and 384, so qy runs from -16 to 76
                // like the scanner's grid.
                for (int qy = toy.minY >> 2; qy < (toy.minY + toy.height) >> 2; qy += 4) {
                    if (toy.generator.biome(x * 4 + qx, qy, z * 4 + qz, legacy) == biome) return true;
                }
            }
        }
        return false;
    }

    private static boolean freshlyCoveredByTrailRuins(ToyLevel toy, int x, int z) {
        // Starts up to MAX_REACH chunks away are searched, since a start's box can cover chunks
        // beyond its own.
        for (int dx = -ToyGenerator.MAX_REACH; dx <= ToyGenerator.MAX_REACH; dx++) {
            for (int dz = -ToyGenerator.MAX_REACH; dz <= ToyGenerator.MAX_REACH; dz++) {
                for (ToyGenerator.Start start : toy.generator.starts(x + dx, z + dz, false)) {
                    if (start.structure().equals("minecraft:trail_ruins") && start.covers(x, z)) return true;
                }
            }
        }
        return false;
    }

    @Test
    void regeneratesALegacyChunkInPlace() {
        ToyLevel toy = new ToyLevel("world", false, 1L, -64, 384, 8);
        WorldServer level = new WorldServer(toy);
        int x = 0;
        int z = 0;
        // x and z are declared outside the loops so they keep the match after the break. If
        // nothing matches, x ends at 7 and the assertion below fails.
        search:
        for (x = -6; x <= 6; x++) {
            for (z = -6; z <= 6; z++) {
                if (sampled(toy, x, z, ToyRegistry.CHERRY_GROVE, false) && !sampled(toy, x, z, ToyRegistry.CHERRY_GROVE, true)
                        && freshlyCoveredByTrailRuins(toy, x, z)) break search;
            }
        }
        assertTrue(x <= 6, "the model has a legacy chunk lacking cherry grove and trail ruins");
        toy.load(x, z, false);
        var scanner = new FeatureScanner1_21_7(level, List.of("cherry_grove"), List.of("trail_ruins"));
        // Before regeneration neither target is present. The answer is 0, not null, because the
        // chunk is loaded.
        assertEquals(0L, scanner.presentTargets(x, z));

        long[] area = {key(x, z), key(x + 1, z)};
        Map<Long, Object> prepared = scanner.prepareArea(area, scanner.captureArea(area));
        // prepareArea keeps a key for every requested chunk and maps an uncaptured one to null.
        assertTrue(prepared.containsKey(key(x + 1, z)));
        assertNull(prepared.get(key(x + 1, z)), "not loaded at capture");

        ProtoChunk proto = (ProtoChunk) prepared.get(key(x, z));
        InPlaceRegeneration1_21_7.apply(level, proto, true);
        // 3L is bit 0 for cherry grove plus bit 1 for trail ruins.
        assertEquals(3L, scanner.presentTargets(x, z));
        ToyChunk live = toy.chunkIfLoaded(x, z);
        assertTrue(live.unsaved);
        assertEquals(1, toy.resends.get());
        ToyChunk fresh = toy.generator.generate(x, z, toy.minY, toy.height, false);
        for (int i = 0; i < fresh.sections.length; i++) {
            assertArrayEquals(fresh.sections[i].blocks, live.sections[i].blocks, "section " + i);
            assertArrayEquals(fresh.sections[i].biomes, live.sections[i].biomes, "section " + i);
        }
        assertEquals(fresh.starts(), live.starts());
        assertEquals(fresh.references(), live.references());

        toy.unload(x, z);
        // The prepared chunk outlives the unload, but apply requires a loaded live chunk.
        assertThrows(IllegalStateException.class, () -> InPlaceRegeneration1_21_7.apply(level, proto, false));
    }

    @Test
    void ringChunksAreNeverAnswered() {
        WorldServer level = new WorldServer(new ToyLevel("world", false, 1L, -64, 384, 2));
        // The rectangle is 0..1 by 0..0 with margin 1. Chunks -1, 0 and 1, 1 lie in the ring and
        // are ignored although captured, while 1, 0 is inside but not captured.
        var scratch = InPlaceRegeneration1_21_7.prepare(level, 0, 0, 1, 0, 1,
                Map.of(key(0, 0), Map.of(), key(-1, 0), Map.of(), key(1, 1), Map.of()));
        assertNotNull(scratch.chunk(0, 0));
        assertNull(scratch.chunk(1, 0));
        assertNull(scratch.chunk(-1, 0));
        assertNull(scratch.chunk(1, 1));
    }
}
