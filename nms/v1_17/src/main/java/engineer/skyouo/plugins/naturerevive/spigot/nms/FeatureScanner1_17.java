/*
 * Finds where configured biome and structure targets occur in one world and reports them as bits
 * of a 64-bit mask. The constructor turns glob patterns into targets, gives each the bit matching
 * its position in the shared target list, and keeps the placement settings of each target
 * structure. scanColumn walks a column along Z, sampling biomes from the generator's biome source
 * and, only in chunks where a target structure could start, generating starts on a detached proto
 * chunk to report every chunk their boxes cover. presentTargets reads the same bits from an
 * already loaded chunk without generating anything.
 */
package engineer.skyouo.plugins.naturerevive.spigot.nms;

import engineer.skyouo.plugins.naturerevive.common.IFeatureScanner;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.core.QuartPos;
import net.minecraft.core.Registry;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.feature.StructureFeature;
import net.minecraft.world.level.levelgen.feature.configurations.StructureFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * 1.17 feature scanner. Structures are only generated for chunks that are a
 * potential placement chunk of a target structure, so discovery stays cheap.
 */
final class FeatureScanner1_17 implements IFeatureScanner {

    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final long seed;

    private final List<String> targets = new ArrayList<>();
    private final List<String> unmatched = new ArrayList<>();
    /**
     * Maps each resolved biome to its bit; identity lookup works because registry entries are
     * single shared instances.
     */
    private final Map<Biome, Integer> biomeIndex = new IdentityHashMap<>();
    private final Map<StructureFeature<?>, Integer> structureIndex = new IdentityHashMap<>();
    /**
     * Only structures with a config here take part in scanColumn; a target whose config is null
     * keeps its bit but is found only through presentTargets.
     */
    private final Map<StructureFeature<?>, StructureFeatureConfiguration> placements = new IdentityHashMap<>();

    private final BiomeSource biomes;
    /**
     * Vertical sampling range in quart units (block >> 2); for example a minimum build height of 0
     * and height 256 give 0 and 63.
     */
    private final int minQuartY;
    private final int maxQuartY;
    private final int[] border; // minCx, minCz, maxCx, maxCz

    FeatureScanner1_17(ServerLevel level, List<String> biomePatterns, List<String> structurePatterns) {
        this.level = level;
        this.generator = level.getChunkSource().getGenerator();
        this.seed = level.getSeed();

        // Biomes are resolved before structures, so biome targets always take the lowest bit
        // numbers; with three biome targets the first structure gets bit 3.
        resolve(biomePatterns, level.registryAccess().registryOrThrow(Registry.BIOME_REGISTRY),
                Registry.BIOME_REGISTRY, "biome", biomeIndex);
        resolve(structurePatterns, Registry.STRUCTURE_FEATURE,
                Registry.STRUCTURE_FEATURE_REGISTRY, "structure", structureIndex);
        for (StructureFeature<?> feature : structureIndex.keySet()) {
            StructureFeatureConfiguration config = generator.getSettings().getConfig(feature);
            if (config != null) placements.put(feature, config); // features without a config are skipped
        }

        this.biomes = generator.getBiomeSource();
        // Uses the top block (min + height - 1), so the range is inclusive at both ends.
        this.minQuartY = QuartPos.fromBlock(level.getMinBuildHeight());
        this.maxQuartY = QuartPos.fromBlock(level.getMinBuildHeight() + level.getHeight() - 1);

        WorldBorder wb = level.getWorldBorder();
        int limit = level.getServer().getAbsoluteMaxWorldSize();
        // Minimum edges are floored and maximum edges are ceiled minus one because the border's
        // max coordinate is an outer edge; a border from -100.5 to 100.5 gives blocks -101 and
        // 100, so chunks -7 and 6.
        this.border = new int[]{
                SectionPos.blockToSectionCoord(Mth.floor(Math.max(wb.getMinX(), -limit))),
                SectionPos.blockToSectionCoord(Mth.floor(Math.max(wb.getMinZ(), -limit))),
                SectionPos.blockToSectionCoord(Mth.ceil(Math.min(wb.getMaxX(), limit)) - 1),
                SectionPos.blockToSectionCoord(Mth.ceil(Math.min(wb.getMaxZ(), limit)) - 1)};
    }

    // ---- registry resolution ----

    private <T> void resolve(List<String> patterns, Registry<T> registry,
                             ResourceKey<? extends Registry<T>> registryKey, String kind, Map<T, Integer> out) {
        for (String pattern : patterns) {
            // Null or blank patterns are skipped outright and are not reported as unmatched.
            String raw = pattern == null ? "" : pattern.trim().toLowerCase(Locale.ROOT);
            if (raw.isEmpty()) continue;
            boolean hit;
            // Patterns starting with "#" match nothing here, so they always land in the unmatched
            // list.
            if (raw.startsWith("#")) hit = false;
            else {
                // A pattern without a namespace gets "minecraft:" in front, so "plains" and
                // "minecraft:plains" resolve alike.
                String body = raw.contains(":") ? raw : "minecraft:" + raw;
                // Everything is quoted literally except "*", which reopens the quote around ".*";
                // "*ocean" becomes \Qminecraft:\E.*\Qocean\E and matches "minecraft:deep_ocean".
                Pattern glob = Pattern.compile(("\\Q" + body + "\\E").replace("*", "\\E.*\\Q"));
                hit = false;
                for (var e : registry.entrySet()) {
                    if (glob.matcher(e.getKey().location().toString()).matches())
                        hit |= add(kind, e.getKey().location(), e.getValue(), out);
                }
            }
            // The pattern is kept as the caller wrote it, untrimmed and in its original case.
            if (!hit) unmatched.add(pattern);
        }
    }

    /**
     * Returns true even when the value is already indexed, so overlapping patterns are not
     * reported as unmatched.
     */
    private <T> boolean add(String kind, Object name, T value, Map<T, Integer> out) {
        if (name == null) return false;
        // A name already listed, whether through another pattern or already indexed, counts as a
        // hit without taking a second bit.
        if (out.containsKey(value) || targets.contains(kind + ":" + name)) return true;
        targets.add(kind + ":" + name);
        // The bit is the target's position in the list shared by both kinds, so bits stay unique
        // across biomes and structures.
        int bit = targets.size() - 1;
        // Targets past the 64th still appear in targets() but get no bit, so they can never be
        // reported.
        if (bit < MAX_TARGETS) out.put(value, bit);
        return true;
    }

    // ---- IFeatureScanner ----

    @Override
    public List<String> targets() {
        // Returns the field itself rather than a copy.
        return targets;
    }

    @Override
    public List<String> unmatchedPatterns() {
        return unmatched;
    }

    @Override
    public int[] borderChunks() {
        // Cloned so a caller cannot change the stored bounds.
        return border.clone();
    }

    @Override
    public void scanColumn(int chunkX, int minChunkZ, int maxChunkZ, HitSink sink) {
        // Both Z bounds are inclusive; if minChunkZ exceeds maxChunkZ nothing is scanned.
        for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
            if (!biomeIndex.isEmpty()) {
                long bits = biomeTargets(chunkX, chunkZ);
                if (bits != 0L) sink.accept(chunkX, chunkZ, bits);
            }
            // The sink may receive the same chunk several times: once for biomes and once per
            // structure box covering it, including chunks outside this column.
            if (!placements.isEmpty() && isStructureChunk(chunkX, chunkZ)) {
                structureTargets(chunkX, chunkZ, sink);
            }
        }
    }

    private long biomeTargets(int chunkX, int chunkZ) {
        // QuartPos.fromSection multiplies by 4, so chunk (1, 2) starts at quart (4, 8).
        int qx = QuartPos.fromSection(chunkX);
        int qz = QuartPos.fromSection(chunkZ);
        long bits = 0L;
        // Samples quart offsets 0 and 2 on each horizontal axis, giving four columns per chunk,
        // for example blocks x 16 and 24 for chunk x 1.
        for (int dx = 0; dx < 4; dx += 2) {
            for (int dz = 0; dz < 4; dz += 2) {
                // Steps four quarts, one sample every 16 blocks; a quart range of 0..63 gives 16
                // heights, so 64 lookups per chunk.
                for (int qy = minQuartY; qy <= maxQuartY; qy += 4) {
                    Integer index = biomeIndex.get(noiseBiome(qx + dx, qy, qz + dz));
                    if (index != null) bits |= 1L << index;
                }
            }
        }
        return bits;
    }

    /** True if any configured target structure may start in this chunk. */
    private boolean isStructureChunk(int chunkX, int chunkZ) {
        // One random instance is reused for every feature checked in this call.
        WorldgenRandom random = new WorldgenRandom();
        for (Map.Entry<StructureFeature<?>, StructureFeatureConfiguration> e : placements.entrySet()) {
            ChunkPos placement = e.getKey()
                    .getPotentialFeatureChunk(e.getValue(), seed, random, chunkX, chunkZ);
            // getPotentialFeatureChunk gives the one chunk in the feature's placement region where
            // a start may be attempted; only that chunk needs generating, and the first match ends
            // the search.
            if (placement.x == chunkX && placement.z == chunkZ) return true;
        }
        return false;
    }

    private void structureTargets(int chunkX, int chunkZ, HitSink sink) {
        // A fresh proto chunk holds the generated starts, so nothing is written to the world's own
        // chunks.
        ProtoChunk proto = new ProtoChunk(new ChunkPos(chunkX, chunkZ), UpgradeData.EMPTY, level);
        generator.createStructures(level.registryAccess(), level.structureFeatureManager(),
                proto, level.getStructureManager(), seed);
        for (Map.Entry<StructureFeature<?>, StructureStart<?>> e : proto.getAllStarts().entrySet()) {
            Integer index = structureIndex.get(e.getKey());
            // Starts of non-target structures and invalid starts are skipped.
            if (index == null || !e.getValue().isValid()) continue;
            BoundingBox box = e.getValue().getBoundingBox();
            // Block bounds become inclusive chunk ranges by >> 4; a box from x -20 to 40 covers
            // chunks -2 through 2.
            for (int cx = SectionPos.blockToSectionCoord(box.minX()); cx <= SectionPos.blockToSectionCoord(box.maxX()); cx++)
                for (int cz = SectionPos.blockToSectionCoord(box.minZ()); cz <= SectionPos.blockToSectionCoord(box.maxZ()); cz++)
                    sink.accept(cx, cz, 1L << index);
        }
    }

    @Override
    public Long presentTargets(int chunkX, int chunkZ) {
        // Only an already loaded chunk is read; otherwise null tells the caller nothing is known.
        LevelChunk chunk = level.getChunkIfLoaded(chunkX, chunkZ);
        if (chunk == null) return null;
        long bits = 0L;
        for (StructureFeature<?> feature : chunk.getAllStarts().keySet()) bits |= structureBit(feature);
        // References mark chunks a structure reaches from a start elsewhere, so those chunks also
        // count, not just the start chunk.
        for (StructureFeature<?> feature : chunk.getAllReferences().keySet()) bits |= structureBit(feature);
        // Uses the same four-column, every-16-blocks sampling as biomeTargets, but reads the
        // chunk's own stored biomes.
        if (!biomeIndex.isEmpty()) {
            int qx = QuartPos.fromSection(chunkX);
            int qz = QuartPos.fromSection(chunkZ);
            for (int dx = 0; dx < 4; dx += 2)
                for (int dz = 0; dz < 4; dz += 2)
                    for (int qy = minQuartY; qy <= maxQuartY; qy += 4) {
                        Integer index = biomeIndex.get(chunk.getBiomes().getNoiseBiome(qx + dx, qy, qz + dz));
                        if (index != null) bits |= 1L << index;
                    }
        }
        // Zero means the chunk is loaded but holds none of the targets.
        return bits;
    }

    private Biome noiseBiome(int quartX, int quartY, int quartZ) {
        // Locking on the biome source makes concurrent callers of this scanner take turns on it.
        synchronized (biomes) {
            return biomes.getNoiseBiome(quartX, quartY, quartZ);
        }
    }

    private long structureBit(StructureFeature<?> feature) {
        Integer index = structureIndex.get(feature);
        // Features without a bit, including targets past the 64th, add nothing to the mask.
        return index == null ? 0L : 1L << index;
    }

}
