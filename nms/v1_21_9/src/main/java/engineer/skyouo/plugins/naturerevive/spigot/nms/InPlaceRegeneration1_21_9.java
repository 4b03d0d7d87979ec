/*
 * Regenerates chunks in place from the world's generator through three calls that must come in
 * order. capture notes which rectangle chunks are loaded. prepare generates the rectangle plus a
 * margin ring in detached ProtoChunks under one WorldGenRegion, and keeps the captured rectangle
 * chunks in a Scratch. apply copies one of those over the live chunk. Nothing in the world changes
 * before apply, and a chunk unloaded since capture makes apply throw.
 */
package engineer.skyouo.plugins.naturerevive.spigot.nms;

import engineer.skyouo.plugins.naturerevive.common.IFeatureScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.level.ChunkCoordIntPair;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.Chunk;
import net.minecraft.world.level.chunk.ChunkConverter;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

/**
 * In-place regeneration for 1.21.9: an area is generated afresh in scratch proto chunks that are
 * not part of the world, and a prepared chunk is then copied over the live one.
 */
final class InPlaceRegeneration1_21_9 {

    /** Block update flags for the copy: tell clients (2), skip neighbour shape updates (16). */
    private static final int FLAGS = 2 | 16;

    private InPlaceRegeneration1_21_9() {
    }

    /**
     * The old structure starts of every loaded chunk of the rectangle (bounds inclusive), keyed by
     * chunk key. Chunks that are not loaded get no entry, and so no prepared chunk later.
     */
    static Map<Long, Object> capture(WorldServer level, int minX, int minZ, int maxX, int maxZ) {
        Map<Long, Object> captured = new HashMap<>();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                Chunk chunk = level.getChunkIfLoaded(x, z);
                if (chunk != null) {
                    // Copied into a new HashMap so the entry does not follow later changes to the
                    // live chunk; prepare only reads the keys.
                    captured.put(IFeatureScanner.key(x, z), new HashMap<>(chunk.g()));
                }
            }
        }
        return captured;
    }

    /**
     * Generates the rectangle widened by margin chunks on every side. Each step runs over all
     * scratch chunks before the next, so decoration spreading from a ring chunk into the rectangle
     * lands there. Only captured chunks of the rectangle are kept.
     */
    static Scratch prepare(WorldServer level, int minX, int minZ, int maxX, int maxZ, int margin,
                           Map<Long, Object> captured) {
        ChunkGenerator generator = level.n().g();
        ChunkGeneratorStructureState structureState = level.n().h();
        RandomState random = level.n().i();
        StructureManager structures = level.b();

        List<ProtoChunk> chunks = new ArrayList<>();
        // A margin m around a w × h rectangle gives (w + 2m) × (h + 2m) chunks, so 0..1 by 0..0
        // with margin 1 is 4 × 3 = 12.
        for (int x = minX - margin; x <= maxX + margin; x++) {
            for (int z = minZ - margin; z <= maxZ + margin; z++) {
                // A new ProtoChunk per position, detached from the level, so generation cannot
                // alter live chunks.
                chunks.add(new ProtoChunk(new ChunkCoordIntPair(x, z), ChunkConverter.a, level, level.ao(), null));
            }
        }
        // The region gets an unmodifiable copy of the list. The passes below iterate the original,
        // which holds the same chunks.
        WorldGenRegion region = new WorldGenRegion(level, List.copyOf(chunks));
        for (ProtoChunk chunk : chunks) {
            generator.a(level.L_(), structureState, structures, chunk, level.q().be(), level.al());
        }
        for (ProtoChunk chunk : chunks) {
            // References are made only after every chunk has finished the first pass, so starts in
            // neighbours are already there.
            generator.createReferences(region, structures, chunk);
        }
        for (ProtoChunk chunk : chunks) {
            // join blocks until the chunk's biomes are done, so noise filling never sees a partial
            // chunk.
            generator.createBiomes(random, Blender.empty(), structures, chunk).join();
        }
        for (ProtoChunk chunk : chunks) {
            generator.fillFromNoise(Blender.empty(), random, structures, chunk).join();
        }
        for (ProtoChunk chunk : chunks) {
            // Decoration follows terrain in every chunk, so a feature spreading into a neighbour
            // meets filled blocks. The ring exists so the rectangle's edges receive such features.
            generator.applyBiomeDecoration(region, chunk, structures);
        }

        Map<Long, ProtoChunk> prepared = new HashMap<>();
        for (ProtoChunk chunk : chunks) {
            ChunkCoordIntPair pos = chunk.getPos();
            long key = IFeatureScanner.key(pos.x, pos.z);
            // Bounds are inclusive. Ring chunks and uncaptured rectangle chunks are left out, so
            // Scratch.chunk answers null for them.
            boolean inside = pos.x >= minX && pos.x <= maxX && pos.z >= minZ && pos.z <= maxZ;
            if (inside && captured.containsKey(key)) {
                prepared.put(key, chunk);
            }
        }
        return new Scratch(prepared);
    }

    /**
     * Replaces the live chunk at the prepared chunk's position with the prepared one: blocks,
     * biomes, structure starts and references. With resend, players get the new biomes.
     *
     * @throws IllegalStateException when the live chunk is not loaded
     */
    static void apply(WorldServer level, ProtoChunk prepared, boolean resend) {
        ChunkCoordIntPair pos = prepared.getPos();
        Chunk live = level.getChunkIfLoaded(pos.x, pos.z);
        if (live == null) {
            throw new IllegalStateException("Chunk " + pos.x + ", " + pos.z + " is not loaded.");
        }
        // Every block of the 16 × 16 columns starting at pos << 4 is written, over the live
        // chunk's y range, so old blocks where the fresh chunk has air are replaced as well.
        for (int y = live.M_(); y < live.M_() + live.N_(); y++) {
            for (int x = pos.x << 4; x < (pos.x << 4) + 16; x++) {
                for (int z = pos.z << 4; z < (pos.z << 4) + 16; z++) {
                    BlockPos at = new BlockPos(x, y, z);
                    live.setBlockState(at, prepared.getBlockState(at), FLAGS);
                }
            }
        }
        // The sampler is ignored; each quart takes the biome the prepared chunk holds there.
        live.fillBiomesFromNoise((x, y, z, sampler) -> prepared.getNoiseBiome(x, y, z), level.n().i().b());
        // Starts and references replace the old ones wholesale, so structures absent from fresh
        // generation vanish from the chunk.
        live.setAllStarts(prepared.g());
        live.setAllReferences(prepared.h());
        // Marks the chunk for saving so the new contents persist.
        live.markUnsaved();
        if (resend) {
            // The biome change is pushed to players only here, when resend is set.
            level.n().chunkMap.resendBiomesForChunks(List.of(live));
        }
    }

    /** The prepared chunks of an area, by chunk key. */
    static final class Scratch {
        private final Map<Long, ProtoChunk> chunks;

        private Scratch(Map<Long, ProtoChunk> chunks) {
            this.chunks = chunks;
        }

        /** The prepared chunk, or null for a chunk that was not captured or lies outside the area. */
        ProtoChunk chunk(int x, int z) {
            // Uses the same key encoding as prepare, so lookups for ring or uncaptured chunks find
            // no entry.
            return chunks.get(IFeatureScanner.key(x, z));
        }
    }
}
