/*
 * Regenerates a rectangle of loaded chunks in place, split into capture, prepare and apply, which
 * must be called in that order. capture copies the structure-start maps of the loaded chunks under
 * IFeatureScanner.key. prepare generates the rectangle plus a margin ring in detached ProtoChunks,
 * running each generation step over all of them before the next. It keeps only the rectangle
 * chunks whose keys were captured. apply overwrites one live chunk's blocks, biomes, starts and
 * references from its prepared chunk.
 */
package engineer.skyouo.plugins.naturerevive.spigot.nms;

import engineer.skyouo.plugins.naturerevive.common.IFeatureScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

/**
 * Regenerates chunks in place for 1.21.11 (and 26.1.2 and 26.2, which make the same calls): an area is generated afresh in scratch chunks outside
 * the world, then each prepared chunk's blocks, biomes and structures replace the live chunk's.
 */
class InPlaceRegeneration1_21_11 {

    /**
     * The constructor is never used here; every method is static.
     */
    InPlaceRegeneration1_21_11() {
    }

    /** The structure starts of every loaded chunk of the rectangle, keyed by chunk key. */
    static Map<Long, Object> capture(ServerLevel level, int minX, int minZ, int maxX, int maxZ) {
        Map<Long, Object> captured = new HashMap<>();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // Unloaded chunks are skipped and therefore never get a prepared chunk.
                LevelChunk live = level.getChunkIfLoaded(x, z);
                if (live != null) {
                    // A copy of the starts, so the entry keeps them after apply swaps the live
                    // chunk's starts.
                    captured.put(IFeatureScanner.key(x, z), new HashMap<>(live.getAllStarts()));
                }
            }
        }
        return captured;
    }

    /**
     * Generates the rectangle widened by {@code margin} in scratch chunks, each generation step
     * over all of them before the next, so features spreading from the ring reach the rectangle.
     */
    static Scratch prepare(ServerLevel level, int minX, int minZ, int maxX, int maxZ, int margin,
                           Map<Long, Object> captured) {
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        RandomState random = level.getChunkSource().randomState();
        StructureManager structures = level.structureManager();
        List<ChunkAccess> chunks = new ArrayList<>();
        Map<Long, ProtoChunk> byKey = new HashMap<>();
        // The margin widens the area on every side: a 2x2 rectangle with margin 2 gives 6x6 = 36
        // scratch chunks.
        for (int x = minX - margin; x <= maxX + margin; x++) {
            for (int z = minZ - margin; z <= maxZ + margin; z++) {
                // Detached chunks built with the level's palettedContainerFactory; nothing here
                // adds them to the level.
                ProtoChunk proto = new ProtoChunk(new ChunkPos(x, z), UpgradeData.EMPTY, level,
                        level.palettedContainerFactory(), null);
                chunks.add(proto);
                byKey.put(IFeatureScanner.key(x, z), proto);
            }
        }
        // One region over every scratch chunk lets later steps read and write across chunk
        // borders.
        WorldGenRegion region = new WorldGenRegion(level, chunks);
        for (ChunkAccess chunk : chunks) {
            // This call also takes the level's dimension.
            generator.createStructures(level.registryAccess(), level.getChunkSource().getGeneratorState(), structures,
                    chunk, level.getServer().getStructureManager(), level.dimension());
        }
        // Starts must all exist before any chunk gathers references, since references are read
        // from neighbouring starts through the region.
        for (ChunkAccess chunk : chunks) {
            generator.createReferences(region, structures, chunk);
        }
        for (ChunkAccess chunk : chunks) {
            // join waits for the asynchronous step to finish before the next one begins.
            generator.createBiomes(random, Blender.empty(), structures, chunk).join();
        }
        for (ChunkAccess chunk : chunks) {
            generator.fillFromNoise(Blender.empty(), random, structures, chunk).join();
        }
        for (ChunkAccess chunk : chunks) {
            // Decoration comes after noise for all chunks, so features from ring chunks land on
            // finished terrain.
            generator.applyBiomeDecoration(region, chunk, structures);
        }

        // Only rectangle chunks that were captured get a prepared chunk; the ring never does.
        Map<Long, ProtoChunk> prepared = new HashMap<>();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                long key = IFeatureScanner.key(x, z);
                if (captured.containsKey(key)) {
                    prepared.put(key, byKey.get(key));
                }
            }
        }
        // Ring chunks are discarded here; only captured rectangle chunks survive into Scratch.
        return new Scratch(prepared);
    }

    /**
     * Replaces the live chunk at the prepared chunk's position with the prepared one: blocks,
     * biomes, structure starts and references. Throws IllegalStateException when it is not loaded.
     */
    static void apply(ServerLevel level, ProtoChunk prepared, boolean resend) {
        ChunkPos pos = prepared.getPos();
        // The live chunk must still be loaded at apply time, even if it was loaded at capture.
        LevelChunk live = level.getChunkIfLoaded(pos.x, pos.z);
        if (live == null) {
            throw new IllegalStateException("Chunk " + pos.x + ", " + pos.z + " is not loaded");
        }
        // Uses getMinY for the bottom of the range; every block of the 16x16 columns up to the top
        // of the height is overwritten.
        for (int y = live.getMinY(); y < live.getMinY() + live.getHeight(); y++) {
            for (int x = pos.x << 4; x < (pos.x << 4) + 16; x++) {
                for (int z = pos.z << 4; z < (pos.z << 4) + 16; z++) {
                    BlockPos at = new BlockPos(x, y, z);
                    // The same block position is read from the prepared chunk and written to the
                    // live one.
                    live.setBlockState(at, prepared.getBlockState(at), 0);
                }
            }
        }
        // The lambda drops the sampler and copies the prepared chunk's biome at each quart
        // position.
        live.fillBiomesFromNoise((x, y, z, sampler) -> prepared.getNoiseBiome(x, y, z),
                level.getChunkSource().randomState().sampler());
        // The live chunk's structure data is replaced entirely by the prepared chunk's.
        live.setAllStarts(prepared.getAllStarts());
        live.setAllReferences(prepared.getAllReferences());
        // Without this the changes would not be marked for saving.
        live.markUnsaved();
        if (resend) {
            // Only this chunk's biomes are resent to clients.
            level.getChunkSource().chunkMap.resendBiomesForChunks(List.of(live));
        }
    }

    /** The prepared chunks of an area. */
    static final class Scratch {
        /**
         * Keyed by IFeatureScanner.key; only the captured rectangle chunks are present.
         */
        private final Map<Long, ProtoChunk> chunks;

        private Scratch(Map<Long, ProtoChunk> chunks) {
            this.chunks = chunks;
        }

        /** The prepared chunk, null for a chunk that was not captured or lies outside the rectangle. */
        ProtoChunk chunk(int x, int z) {
            return chunks.get(IFeatureScanner.key(x, z));
        }
    }
}
