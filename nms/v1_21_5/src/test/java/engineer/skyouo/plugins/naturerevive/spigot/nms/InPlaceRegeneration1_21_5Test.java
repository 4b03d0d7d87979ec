/*
 * Tests InPlaceRegeneration1_21_5 end to end through FeatureScanner1_21_5. A loaded chunk that
 * lacks a target fresh generation has is captured, prepared and applied, then compared block for
 * block with the ToyGenerator's whole-chunk output. The calls must run in the order captureArea,
 * prepareArea, apply, and apply needs the chunk to still be loaded.
 */
package engineer.skyouo.plugins.naturerevive.spigot.nms;

import static org.junit.jupiter.api.Assertions.*;

import engineer.skyouo.plugins.naturerevive.common.IFeatureScanner;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.level.chunk.ProtoChunk;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import standin.world.ToyChunk;
import standin.world.ToyLevel;
import standin.world.ToyRegistry;

class InPlaceRegeneration1_21_5Test {

    /**
     * One run targets the cherry grove biome with a blank structure pattern, the other only trail
     * ruins. Blanks are skipped, so either way the scanner has a single target on bit 0.
     */
    @ParameterizedTest
    @CsvSource({"cherry_grove, ''", "'', trail_ruins"})
    void regeneratesALegacyChunkInPlace(String biome, String structure) {
        ToyLevel toy = new ToyLevel("world", false, 1L, -64, 384, 8);
        WorldServer level = new WorldServer(toy);
        FeatureScanner1_21_5 scanner = new FeatureScanner1_21_5(level, List.of(biome), List.of(structure));

        // A legacy chunk lacking the target whose fresh generation has it, found from the model.
        int offset = ToyRegistry.BIOMES.size();
        int[] found = null;
        for (int x = -7; x <= 7 && found == null; x++)
            for (int z = -7; z <= 7 && found == null; z++) {
                ToyChunk fresh = toy.generator.generate(x, z, -64, 384, false);
                // The fresh mask uses the "*" layout of stored, so a structure target sits at its
                // STRUCTURES index shifted past all the biome bits.
                long target = biome.isEmpty() ? FeatureScanner1_21_5Test.structureBit("minecraft:" + structure) << offset
                        : 1L << ToyRegistry.CHERRY_GROVE;
                // Only the found chunk stays loaded. Every other candidate is unloaded again,
                // which leaves x + 1 unloaded for the capture below.
                toy.load(x, z, false);
                if (scanner.presentTargets(x, z) == 0 && (FeatureScanner1_21_5Test.stored(fresh, offset) & target) != 0) {
                    found = new int[]{x, z};
                } else {
                    toy.unload(x, z);
                }
            }
        assertNotNull(found);
        int x = found[0], z = found[1];
        ToyChunk live = toy.chunkIfLoaded(x, z);
        assertFalse(live.unsaved);

        // x + 1 is generated but not loaded, so it is not captured and gets no prepared chunk.
        long[] keys = {IFeatureScanner.key(x, z), IFeatureScanner.key(x + 1, z)};
        Map<Long, Object> prepared = scanner.prepareArea(keys, scanner.captureArea(keys));
        assertNull(prepared.get(keys[1]));
        InPlaceRegeneration1_21_5.apply(level, (ProtoChunk) prepared.get(keys[0]), true);

        // With a single target, 1L means the target is now present in the live chunk.
        assertEquals(1L, scanner.presentTargets(x, z));
        assertTrue(live.unsaved);
        // Passing resend as true triggers exactly one biome resend.
        assertEquals(1, toy.resends.get());
        assertGenerated(toy, live);

        // Ring chunks are never answered, even when captured.
        Map<Long, Object> captured = Map.of(keys[0], Map.of(), IFeatureScanner.key(x - 1, z), Map.of());
        // The rectangle is the single chunk x, z with margin 1, so x - 1 lies in the ring and gets
        // nothing even though it is captured.
        assertNull(InPlaceRegeneration1_21_5.prepare(level, x, z, x, z, 1, captured).chunk(x - 1, z));

        toy.unload(x, z);
        // The prepared chunk is still held, but once its live chunk is unloaded apply refuses it.
        assertThrows(IllegalStateException.class,
                () -> InPlaceRegeneration1_21_5.apply(level, (ProtoChunk) prepared.get(keys[0]), false));
    }

    @Test
    void preparesWhatWholeGenerationGives() {
        // Every chunk of the 8 × 8 rectangle from 10 to 17 is captured, and margin 1 generates a
        // ring from 9 to 18 around it.
        ToyLevel toy = new ToyLevel("world", false, 1L, -64, 384, 0);
        Map<Long, Object> captured = new HashMap<>();
        for (int x = 10; x < 18; x++)
            for (int z = 10; z < 18; z++) captured.put(IFeatureScanner.key(x, z), Map.of());
        InPlaceRegeneration1_21_5.Scratch scratch = InPlaceRegeneration1_21_5.prepare(new WorldServer(toy), 10, 10, 17, 17, 1, captured);
        for (int x = 10; x < 18; x++)
            for (int z = 10; z < 18; z++) assertGenerated(toy, scratch.chunk(x, z).toy());
    }

    /** The chunk holds what the model's whole-chunk generation gives, leaves spread from neighbours included. */
    static void assertGenerated(ToyLevel toy, ToyChunk chunk) {
        // Whole-chunk generation with last argument false is the reference; sections, starts and
        // references must all match it.
        ToyChunk fresh = toy.generator.generate(chunk.x, chunk.z, toy.minY, toy.height, false);
        for (int i = 0; i < chunk.sections.length; i++) {
            assertArrayEquals(fresh.sections[i].blocks, chunk.sections[i].blocks);
            assertArrayEquals(fresh.sections[i].biomes, chunk.sections[i].biomes);
        }
        assertEquals(fresh.starts(), chunk.starts());
        assertEquals(fresh.references(), chunk.references());
    }
}
