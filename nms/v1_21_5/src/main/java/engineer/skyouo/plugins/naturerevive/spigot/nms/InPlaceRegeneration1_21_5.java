/*
 * Regenerates loaded chunks in place through capture, prepare and apply, called in that order.
 * capture keeps an unmodifiable copy per loaded rectangle chunk. prepare generates the rectangle
 * plus a margin ring in scratch ProtoChunks, one generation step over all of them at a time, and
 * returns a Scratch of only the rectangle chunks that capture recorded. apply writes one prepared
 * chunk's blocks, biomes, starts and references over the live chunk at its position. The only link
 * between the calls is the captured map and the returned Scratch.
 */
package engineer.skyouo.plugins.naturerevive.spigot.nms;

import engineer.skyouo.plugins.naturerevive.common.IFeatureScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.IRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.level.ChunkCoordIntPair;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeBase;
import net.minecraft.world.level.chunk.Chunk;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkConverter;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

/**
 * Regenerates chunks in place: generates an area afresh in scratch chunks outside the world, then
 * copies single prepared chunks over the live ones.
 */
final class InPlaceRegeneration1_21_5 {

    private InPlaceRegeneration1_21_5() {
    }

    /** The prepared chunks of the rectangle, by chunk key. */
    static final class Scratch {
        /**
         * This is the map prepare built, kept without a copy.
         */
        private final Map<Long, ProtoChunk> chunks;

        private Scratch(Map<Long, ProtoChunk> chunks) {
            this.chunks = chunks;
        }

        /** The prepared chunk, or null for a chunk that was not captured or lies outside the rectangle. */
        ProtoChunk chunk(int x, int z) {
            return chunks.get(IFeatureScanner.key(x, z));
        }
    }

    /** Copies the starts of every loaded chunk of the rectangle; chunks that are not loaded get no entry. */
    static Map<Long, Object> capture(WorldServer level, int minX, int minZ, int maxX, int maxZ) {
        Map<Long, Object> captured = new HashMap<>();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                Chunk live = level.getChunkIfLoaded(x, z);
                // Map.copyOf gives an unmodifiable copy. A chunk that is not loaded gets no entry,
                // which later excludes it from prepare.
                if (live != null) captured.put(IFeatureScanner.key(x, z), Map.copyOf(live.g()));
            }
        }
        return captured;
    }

    /**
     * Generates the rectangle widened by margin in scratch chunks, step by step over all of them,
     * so that features a ring chunk spreads across the edge land in the rectangle.
     */
    static Scratch prepare(WorldServer level, int minX, int minZ, int maxX, int maxZ, int margin,
                           Map<Long, Object> captured) {
        // An empty rectangle returns an empty Scratch before anything is generated, so no ring is
        // ever built around nothing.
        if (minX > maxX || minZ > maxZ) return new Scratch(Map.of());
        ChunkGenerator generator = level.m().g();
        ChunkGeneratorStructureState structureState = level.m().h();
        RandomState random = level.m().i();
        StructureManager structures = level.b();
        IRegistry<BiomeBase> biomes = level.J_().f(Registries.aG);

        List<ChunkAccess> chunks = new ArrayList<>();
        // Example: rectangle (0, 0)-(1, 0) with margin 1 gives x -1..2 and z -1..1, twelve scratch
        // chunks.
        for (int x = minX - margin; x <= maxX + margin; x++) {
            for (int z = minZ - margin; z <= maxZ + margin; z++) {
                chunks.add(new ProtoChunk(new ChunkCoordIntPair(x, z), ChunkConverter.a, level, biomes, null));
            }
        }
        // A single region over the whole list lets each step reach the neighbours of the chunk it
        // works on.
        WorldGenRegion region = new WorldGenRegion(level, chunks);
        // Each step finishes over all chunks before the next begins. References need every chunk's
        // starts, and decoration of one chunk may place features in neighbours that must already
        // hold terrain.
        for (ChunkAccess chunk : chunks) {
            generator.a(level.J_(), structureState, structures, chunk, level.p().aY(), level.aj());
        }
        for (ChunkAccess chunk : chunks) {
            generator.createReferences(region, structures, chunk);
        }
        for (ChunkAccess chunk : chunks) {
            // join blocks until the step's future completes, so the next loop never reads a
            // half-filled chunk.
            generator.createBiomes(random, Blender.empty(), structures, chunk).join();
        }
        for (ChunkAccess chunk : chunks) {
            generator.fillFromNoise(Blender.empty(), random, structures, chunk).join();
        }
        for (ChunkAccess chunk : chunks) {
            generator.applyBiomeDecoration(region, chunk, structures);
        }

        // Only captured chunks of the rectangle are answered; the ring served as context.
        Map<Long, ProtoChunk> prepared = new HashMap<>();
        // The whole list is walked, and a chunk is kept only when it lies inside the rectangle and
        // was captured. The cast holds because every entry was built as a ProtoChunk.
        for (ChunkAccess chunk : chunks) {
            ChunkCoordIntPair pos = chunk.getPos();
            long key = IFeatureScanner.key(pos.x, pos.z);
            boolean inside = pos.x >= minX && pos.x <= maxX && pos.z >= minZ && pos.z <= maxZ;
            if (inside && captured.containsKey(key)) prepared.put(key, (ProtoChunk) chunk);
        }
        return new Scratch(prepared);
    }

    /**
     * Replaces the live chunk at the prepared chunk's position with the prepared one: blocks,
     * biomes, starts and references. Throws IllegalStateException when that chunk is not loaded.
     */
    static void apply(WorldServer level, ProtoChunk prepared, boolean resend) {
        ChunkCoordIntPair pos = prepared.getPos();
        Chunk live = level.getChunkIfLoaded(pos.x, pos.z);
        // This throws before any write, so an unloaded chunk is never partly changed.
        if (live == null) {
            throw new IllegalStateException("Chunk " + pos.x + ", " + pos.z + " is not loaded.");
        }
        for (int y = level.K_(); y < level.K_() + level.L_(); y++) {
            // x and z run over the chunk's 16 x 16 columns. pos.x * 16 is right for negatives too:
            // chunk -1 covers blocks -16..-1.
            for (int x = pos.x * 16; x < pos.x * 16 + 16; x++) {
                for (int z = pos.z * 16; z < pos.z * 16 + 16; z++) {
                    BlockPos at = new BlockPos(x, y, z);
                    live.setBlockState(at, prepared.getBlockState(at), 0);
                }
            }
        }
        // The resolver returns the prepared chunk's biome at the same coordinates and ignores the
        // sampler it is given.
        live.fillBiomesFromNoise((x, y, z, sampler) -> prepared.getNoiseBiome(x, y, z), level.m().i().b());
        // setAllStarts and setAllReferences replace the live chunk's sets rather than merging into
        // them, so structures that fresh generation lacks are dropped.
        live.setAllStarts(prepared.g());
        live.setAllReferences(prepared.h());
        // This flags the rewritten chunk so that it gets saved.
        live.markUnsaved();
        // The chunk's biomes are sent to clients again only when resend is true.
        if (resend) {
            level.m().chunkMap.resendBiomesForChunks(List.of(live));
        }
    }
}
