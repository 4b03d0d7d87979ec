/*
 * Runs every generation step as a pure function of seed and position, and is far simpler than
 * Minecraft's generator. Climate comes from single-octave value noise rather than multi-octave
 * noise. Biomes come from fixed thresholds rather than a nearest-point search over the climate
 * parameters. A structure is only one cobblestone layer over its box rather than placed pieces.
 */
package standin.world;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.LongFunction;

import static standin.world.ToyRegistry.*;

/**
 * Stand-in: the toy world generator. Climate is value noise over quart coordinates with depth
 * linear in height; biomes follow from the climate; structures start on a spacing grid per set
 * and span a few chunks. Every step is a pure function of the seed and the position.
 */
public final class ToyGenerator {
    /** Blocks per climate noise cell, in quarts. */
    private static final double CELL = 12.0;
    /** Depth grows by this much per quart downwards. */
    public static final long DEPTH_PER_QUART = 128;
    public static final int SEA_LEVEL = 63;
    /** The furthest a structure box reaches from its start chunk, in chunks. */
    public static final int MAX_REACH = 2;

    public final long seed;
    public final boolean nether;
    /** Set by the stand-in server's fail-generation command: terrain generation then throws. */
    public volatile boolean failing;

    /** A climate sample: six parameters quantized to longs. */
    public record Climate(long temperature, long humidity, long continentalness, long erosion, long depth, long weirdness) {
    }

    /** A structure start: its start chunk and its bounding box in blocks. */
    public record Start(String structure, int chunkX, int chunkZ,
                        int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        public boolean covers(int chunkX, int chunkZ) {
            return (minX >> 4) <= chunkX && chunkX <= (maxX >> 4) && (minZ >> 4) <= chunkZ && chunkZ <= (maxZ >> 4);
        }
    }

    public ToyGenerator(long seed, boolean nether) {
        this.seed = seed;
        this.nether = nether;
    }

    public static long key(int chunkX, int chunkZ) {
        return ((long) chunkX & 0xFFFFFFFFL) | (((long) chunkZ & 0xFFFFFFFFL) << 32);
    }

    // ---- climate and biomes ----

    public Climate climate(int quartX, int quartY, int quartZ) {
        return new Climate(noise(1, quartX, quartZ), noise(2, quartX, quartZ), noise(3, quartX, quartZ),
                noise(4, quartX, quartZ), -quartY * DEPTH_PER_QUART, noise(5, quartX, quartZ));
    }

    /** The biome id for a climate; the legacy generator never picks a biome in {@link ToyRegistry#NEW}. */
    public int biome(Climate c, boolean legacy) {
        if (nether) return c.temperature() > 1000 ? CRIMSON_FOREST : NETHER_WASTES;
        if (!legacy && c.depth() >= 1200 && c.erosion() < -3000) return DEEP_DARK;
        if (c.continentalness() < -3000) return c.continentalness() < -6000 ? DEEP_OCEAN : OCEAN;
        if (c.temperature() > 2500 && c.humidity() < 1000) return DESERT;
        if (c.humidity() > 1500) return !legacy && c.weirdness() > 2000 ? CHERRY_GROVE : FOREST;
        return PLAINS;
    }

    public int biome(int quartX, int quartY, int quartZ, boolean legacy) {
        return biome(climate(quartX, quartY, quartZ), legacy);
    }

    private long noise(int salt, int quartX, int quartZ) {
        double x = quartX / CELL;
        double z = quartZ / CELL;
        int x0 = (int) Math.floor(x);
        int z0 = (int) Math.floor(z);
        double fx = smooth(x - x0);
        double fz = smooth(z - z0);
        double top = lerp(fx, lattice(salt, x0, z0), lattice(salt, x0 + 1, z0));
        double bottom = lerp(fx, lattice(salt, x0, z0 + 1), lattice(salt, x0 + 1, z0 + 1));
        return Math.round(lerp(fz, top, bottom));
    }

    private double lattice(int salt, int x, int z) {
        long k = seed ^ salt * 0x9E3779B97F4A7C15L ^ x * 0xC2B2AE3D27D4EB4FL ^ z * 0x165667B19E3779F9L;
        k = (k ^ (k >>> 30)) * 0xBF58476D1CE4E5B9L;
        k = (k ^ (k >>> 27)) * 0x94D049BB133111EBL;
        k ^= k >>> 31;
        return (k >>> 11) * 0x1.0p-53 * 20000.0 - 10000.0;
    }

    private static double smooth(double t) {
        return t * t * (3 - 2 * t);
    }

    private static double lerp(double t, double a, double b) {
        return a + (b - a) * t;
    }

    // ---- structures ----

    /** The one chunk of the set's grid cell holding (chunkX, chunkZ) where the set may start. */
    public long placementChunk(StructureSet set, int chunkX, int chunkZ) {
        int regionX = Math.floorDiv(chunkX, set.spacing());
        int regionZ = Math.floorDiv(chunkZ, set.spacing());
        Random random = new Random(regionX * 341873128712L + regionZ * 132897987541L + seed + set.salt());
        int range = set.spacing() - set.separation();
        return key(regionX * set.spacing() + random.nextInt(range), regionZ * set.spacing() + random.nextInt(range));
    }

    public boolean isPlacementChunk(StructureSet set, int chunkX, int chunkZ) {
        return placementChunk(set, chunkX, chunkZ) == key(chunkX, chunkZ);
    }

    /** The starts beginning in a chunk: per set at its placement chunk, the first structure whose biome fits. */
    public List<Start> starts(int chunkX, int chunkZ, boolean legacy) {
        List<Start> starts = new ArrayList<>();
        for (StructureSet set : SETS) {
            if (!isPlacementChunk(set, chunkX, chunkZ)) continue;
            for (String id : set.structures()) {
                Structure structure = structure(id);
                if (legacy && NEW.contains(id)) continue;
                int biome = biome(chunkX * 4 + 2, structure.biomeY() >> 2, chunkZ * 4 + 2, legacy);
                if (!structure.biomes().contains(biome)) continue;
                int first = chunkX - (structure.size() - 1) / 2;
                int firstZ = chunkZ - (structure.size() - 1) / 2;
                starts.add(new Start(id, chunkX, chunkZ, first * 16 + 2, structure.biomeY() - 8, firstZ * 16 + 2,
                        (first + structure.size() - 1) * 16 + 13, structure.biomeY() + 16,
                        (firstZ + structure.size() - 1) * 16 + 13));
                break;
            }
        }
        return starts;
    }

    // ---- generation steps ----

    public void createStarts(ToyChunk chunk) {
        Map<String, Start> starts = new java.util.LinkedHashMap<>();
        for (Start start : starts(chunk.x, chunk.z, chunk.legacy)) starts.put(start.structure(), start);
        chunk.setStarts(starts);
    }

    /** References every start within reach whose box covers the chunk, its own starts included. */
    public void createReferences(ToyChunk chunk) {
        // Scans only MAX_REACH (two) chunks each way for covering starts, where Minecraft's
        // reference pass scans eight.
        for (int dx = -MAX_REACH; dx <= MAX_REACH; dx++) {
            for (int dz = -MAX_REACH; dz <= MAX_REACH; dz++) {
                for (Start start : starts(chunk.x + dx, chunk.z + dz, chunk.legacy)) {
                    if (start.covers(chunk.x, chunk.z)) chunk.addReference(start.structure(), key(start.chunkX(), start.chunkZ()));
                }
            }
        }
    }

    public void fillBiomes(ToyChunk chunk) {
        int quarts = chunk.sections.length * 4;
        for (int qx = 0; qx < 4; qx++) {
            for (int qz = 0; qz < 4; qz++) {
                for (int qy = 0; qy < quarts; qy++) {
                    int quartY = (chunk.minY >> 2) + qy;
                    chunk.setBiome(chunk.x * 4 + qx, quartY, chunk.z * 4 + qz,
                            biome(chunk.x * 4 + qx, quartY, chunk.z * 4 + qz, chunk.legacy));
                }
            }
        }
    }

    public int surfaceHeight(int blockX, int blockZ) {
        if (nether) return 70;
        return (int) Math.max(30, Math.min(120, 64 + noise(3, blockX >> 2, blockZ >> 2) / 400));
    }

    /** Terrain: stone below the surface, a surface block from the column's biome, water up to sea level. */
    public void fillTerrain(ToyChunk chunk) {
        if (failing) throw new IllegalStateException("The generator of this world is set to fail (fail-generation).");
        for (int x = chunk.x * 16; x < chunk.x * 16 + 16; x++) {
            for (int z = chunk.z * 16; z < chunk.z * 16 + 16; z++) {
                int height = surfaceHeight(x, z);
                for (int y = chunk.minY; y < chunk.minY + chunk.sections.length * 16; y += 16) {
                    int block;
                    if (y + 15 < height - 1) {
                        // Sets one block per column and section, where Minecraft fills every block
                        // of a section.
                        block = nether ? NETHERRACK : chunk.biome(x >> 2, y >> 2, z >> 2) == DEEP_DARK ? SCULK : STONE;
                    } else if (y <= height - 1) {
                        block = surfaceBlock(chunk.biome(x >> 2, height >> 2, z >> 2));
                    } else {
                        block = !nether && y < SEA_LEVEL ? WATER : AIR;
                    }
                    chunk.setBlock(x, y, z, block);
                }
            }
        }
    }

    private static int surfaceBlock(int biome) {
        return switch (biome) {
            case DESERT, OCEAN, DEEP_OCEAN -> SAND;
            case NETHER_WASTES, CRIMSON_FOREST -> NETHERRACK;
            default -> GRASS;
        };
    }

    /**
     * Decorates with the features of one source chunk: the pieces of the structures the source
     * starts or references, kept inside the source, and trees whose leaves spread one column into
     * the neighbours. Writes go to whichever chunk the region returns, nothing where it is null.
     */
    public void decorate(ToyChunk source, LongFunction<ToyChunk> region) {
        for (Map.Entry<String, it.unimi.dsi.fastutil.longs.LongSet> reference : source.references().entrySet()) {
            for (long startChunk : reference.getValue()) {
                for (Start start : starts((int) startChunk, (int) (startChunk >>> 32), source.legacy)) {
                    if (start.structure().equals(reference.getKey())) placePieces(start, source);
                }
            }
        }
        Random random = new Random(seed ^ source.key() * 0x5DEECE66DL);
        for (int i = 0; i < 3; i++) {
            int x = source.x * 16 + random.nextInt(16);
            int z = source.z * 16 + random.nextInt(16);
            int biome = biome(x >> 2, surfaceHeight(x, z) >> 2, z >> 2, source.legacy);
            // A tree here is only a 3x3 layer of leaves eight blocks above the surface, with no
            // trunk.
            if (biome != FOREST && biome != CHERRY_GROVE && (biome != PLAINS || i > 0)) continue;
            int y = surfaceHeight(x, z) + 8;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    ToyChunk target = region.apply(key((x + dx) >> 4, (z + dz) >> 4));
                    if (target != null) target.setBlock(x + dx, y, z + dz, LEAVES);
                }
            }
        }
    }

    private static void placePieces(Start start, ToyChunk chunk) {
        for (int x = Math.max(start.minX(), chunk.x * 16); x <= Math.min(start.maxX(), chunk.x * 16 + 15); x++) {
            for (int z = Math.max(start.minZ(), chunk.z * 16); z <= Math.min(start.maxZ(), chunk.z * 16 + 15); z++) {
                chunk.setBlock(x, start.minY() + 8, z, COBBLESTONE);
            }
        }
    }

    /** Generates a whole chunk on its own, with what its neighbours' trees spread into it. */
    public ToyChunk generate(int chunkX, int chunkZ, int minY, int height, boolean legacy) {
        // Builds the chunk in one call with no status stages. The eight neighbours are created
        // empty only so that their trees can spread leaves into this chunk, and their own terrain
        // is never filled.
        ToyChunk chunk = new ToyChunk(chunkX, chunkZ, minY, height, legacy);
        createStarts(chunk);
        createReferences(chunk);
        fillBiomes(chunk);
        fillTerrain(chunk);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                ToyChunk source = chunk;
                if (dx != 0 || dz != 0) {
                    source = new ToyChunk(chunkX + dx, chunkZ + dz, minY, height, legacy);
                }
                decorate(source, key -> key == chunk.key() ? chunk : null);
            }
        }
        return chunk;
    }
}
