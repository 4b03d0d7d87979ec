/*
 * Finds which chunks hold configured biomes or structures by querying the world generator's noise
 * and structure placement, so chunks need not be loaded. The constructor resolves biome and
 * structure patterns against the registries, gives each distinct matched id one bit position in
 * targets, and caches the generator state, climate sampler, height range and world border.
 * scanColumn walks a chunk column: it samples biomes on a sparse lattice, and for chunks where a
 * placement could start a structure it generates starts in a throwaway ProtoChunk and reports
 * every chunk each start's box covers. presentTargets builds the same bitmask for loaded chunks
 * from their stored data. captureArea and prepareArea pass a chunk set's bounding rectangle to
 * InPlaceRegeneration26_3.
 */
package engineer.skyouo.plugins.naturerevive.spigot.nms;

import engineer.skyouo.plugins.naturerevive.common.IFeatureScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.Registry;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/**
 * Every bitmask it emits uses the bit numbering defined by targets, shared across biomes and
 * structures.
 */
final class FeatureScanner26_3 implements IFeatureScanner {

    private final ServerLevel level;
    /**
     * Entries are "kind:id"; the entry at position i names bit i.
     */
    private final List<String> targets = new ArrayList<>();
    /**
     * Holds the patterns as given, untrimmed, that matched no registry entry; null or blank
     * patterns are skipped, not listed here.
     */
    private final List<String> unmatched = new ArrayList<>();
    // Deduplicate targets by feature id.
    private final Map<String, Integer> biomeIds = new HashMap<>();
    /**
     * Kept apart from biomeIds so a biome and a structure with the same id still get distinct
     * bits.
     */
    private final Map<String, Integer> structureIds = new HashMap<>();
    // Hot-path lookup by identity: biome -> bit, structure -> bit.
    private final Map<Biome, Integer> biomeIndex = new IdentityHashMap<>();
    private final Map<Structure, Integer> structureIndex = new IdentityHashMap<>();

    /**
     * Union of the placements of all matched structures, tested per chunk as a cheap filter before
     * any structure is generated.
     */
    private final List<StructurePlacement> placements;
    private final ChunkGeneratorStructureState structureState;
    private final BiomeSource biomes;
    /**
     * Used only when depthSlope is NaN; otherwise biomes are looked up from an extrapolated
     * climate point.
     */
    private final BiomeResolver resolver;
    private final Climate.Sampler sampler;
    /**
     * Quart coordinates are blocks shifted right by two; a world from Y -64 with height 384 gives
     * minQuartY -16 and maxQuartY 79.
     */
    private final int minQuartY;
    private final int maxQuartY;

    // The world border in chunk coords {minX, minZ, maxX, maxZ}, clamped to
    // the absolute maximum world size.
    private final int[] border;
    // Climate depth change per quartY unit when the climate varies with height
    // only through a linear depth term (a MultiNoiseBiomeSource), else NaN.
    // This lets a column be resolved from one climate sample plus a depth
    // offset per height.
    private final double depthSlope;

    FeatureScanner26_3(ServerLevel level, List<String> biomePatterns, List<String> structurePatterns) {
        this.level = level;

        Registry<Biome> biomeRegistry = level.registryAccess().lookupOrThrow(Registries.BIOME);
        // A negative index means the bitmask is full, so the biome is left out of biomeIndex and
        // never sets a bit.
        resolve(biomePatterns, biomeRegistry, Registries.BIOME, (id, holder) -> {
            int index = index(biomeIds, "biome", id);
            if (index >= 0) {
                biomeIndex.put(holder.value(), index);
            }
        });

        Registry<Structure> structureRegistry = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        // holders of the matched structures, used to collect their placements
        List<Holder<Structure>> structureHolders = new ArrayList<>();
        // Over-limit structures are skipped here too, so their placements are never collected or
        // tested.
        resolve(structurePatterns, structureRegistry, Registries.STRUCTURE, (id, holder) -> {
            int index = index(structureIds, "structure", id);
            if (index < 0) {
                return;
            }
            structureIndex.put(holder.value(), index);
            structureHolders.add(holder);
        });

        this.structureState = level.getChunkSource().getGeneratorState();
        // A LinkedHashSet keeps one copy of a placement shared by several matched structures, in
        // first-seen order.
        Set<StructurePlacement> placementSet = new LinkedHashSet<>();
        for (Holder<Structure> holder : structureHolders) {
            placementSet.addAll(structureState.getPlacementsForStructure(holder));
        }
        this.placements = List.copyOf(placementSet);

        this.biomes = level.getChunkSource().getGenerator().getBiomeSource();
        this.resolver = biomes.createUncachedResolver(level.getChunkSource().randomState());
        this.sampler = level.getChunkSource().randomState().createClimateSampler(SamplerContext.EMPTY_UNCACHED);
        this.minQuartY = QuartPos.fromBlock(level.getMinY());
        // Uses the last block row, minY plus height minus one, so maxQuartY is inclusive.
        this.maxQuartY = QuartPos.fromBlock(level.getMinY() + level.getHeight() - 1);

        // A min X of -29999984 floors to the same block and shifts to chunk -1874999.
        WorldBorder worldBorder = level.getWorldBorder();
        int absoluteMax = level.getServer().getAbsoluteMaxWorldSize();
        // The border is clamped before converting to chunks. The max edge is exclusive, so a max X
        // of 29999984 becomes block 29999983, chunk 1874998.
        this.border = new int[] {
                SectionPos.blockToSectionCoord(Mth.floor(Math.max(worldBorder.getMinX(), -absoluteMax))),
                SectionPos.blockToSectionCoord(Mth.floor(Math.max(worldBorder.getMinZ(), -absoluteMax))),
                SectionPos.blockToSectionCoord(Mth.ceil(Math.min(worldBorder.getMaxX(), absoluteMax)) - 1),
                SectionPos.blockToSectionCoord(Mth.ceil(Math.min(worldBorder.getMaxZ(), absoluteMax)) - 1)
        };
        // Must run after border is set, since depthSlope() picks its sample columns inside it; it
        // is skipped when no biome is targeted because it samples hundreds of full columns.
        this.depthSlope = biomeIndex.isEmpty() ? Double.NaN : depthSlope();
    }

    /**
     * Returns the stored bit for a repeated id, including -1 for one that overflowed earlier, so
     * duplicates from overlapping patterns cost nothing.
     */
    private int index(Map<String, Integer> ids, String kind, String id) {
        Integer existing = ids.get(id);
        if (existing != null) {
            return existing;
        }
        targets.add(kind + ":" + id);
        int index = targets.size() - 1;
        // The id is still appended to targets so list positions keep matching bit numbers. It is
        // stored as -1, so a repeat of an id past the limit is not appended again.
        if (index >= MAX_TARGETS) {
            ids.put(id, -1);
            return -1; // bitmask full: excess features contribute to nothing
        }
        ids.put(id, index);
        return index;
    }

    /**
     * Each pattern is trimmed and lowercased; a leading "#" makes it a tag, and an id without a
     * namespace gets "minecraft:", so " Plains " becomes "minecraft:plains".
     */
    private <T> void resolve(
            List<String> patterns,
            Registry<T> registry,
            ResourceKey<? extends Registry<T>> registryKey,
            BiConsumer<String, Holder<T>> sink
    ) {
        for (String pattern : patterns) {
            String raw = pattern == null ? "" : pattern.trim().toLowerCase(Locale.ROOT);
            if (raw.isEmpty()) {
                continue;
            }
            boolean tag = raw.startsWith("#");
            String body = tag ? raw.substring(1) : raw;
            if (!body.contains(":")) {
                body = "minecraft:" + body;
            }

            // A one-element array because the lambda below can only capture effectively final
            // locals.
            boolean[] matched = {false};
            // Holders without a registry key are ignored and do not count as a match.
            Consumer<Holder<T>> add = holder -> holder.unwrapKey().ifPresent(key -> {
                matched[0] = true;
                sink.accept(key.identifier().toString(), holder);
            });

            if (tag) {
                Identifier id = Identifier.tryParse(body);
                // An unparsable tag id leaves matched false, so the pattern lands in unmatched.
                if (id != null) {
                    registry.getTagOrEmpty(TagKey.create(registryKey, id)).forEach(add);
                }
            } else if (body.contains("*")) {
                // Each literal piece is quoted, so only "*" is a wildcard; "minecraft:*_ocean"
                // becomes \Qminecraft:\E.*\Q_ocean\E and must match the whole id.
                Pattern glob = Pattern.compile(("\\Q" + body + "\\E").replace("*", "\\E.*\\Q"));
                registry.listElements()
                        .filter(holder -> glob.matcher(holder.key().identifier().toString()).matches())
                        .forEach(add::accept);
            } else {
                Identifier id = Identifier.tryParse(body);
                if (id != null) {
                    registry.get(id).ifPresent(add::accept);
                }
            }

            // The original pattern, not the normalized body, is recorded.
            if (!matched[0]) {
                unmatched.add(pattern);
            }
        }
    }

    @Override
    public List<String> targets() {
        // Position i of this list names bit i in every mask this scanner emits.
        return targets;
    }

    @Override
    public List<String> unmatchedPatterns() {
        return unmatched;
    }

    @Override
    public int[] borderChunks() {
        // A copy, so callers cannot alter the border depthSlope and scanning rely on.
        return border.clone();
    }

    @Override
    public void scanColumn(int chunkX, int minChunkZ, int maxChunkZ, HitSink sink) {
        // Both Z bounds are inclusive. Structure hits can land on chunks outside this column, and
        // one chunk may be reported more than once.
        for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; ++chunkZ) {
            if (!biomeIndex.isEmpty()) {
                long found = biomeTargets(chunkX, chunkZ);
                if (found != 0L) {
                    sink.accept(chunkX, chunkZ, found);
                }
            }
            if (!placements.isEmpty() && isStructureChunk(chunkX, chunkZ)) {
                structureTargets(chunkX, chunkZ, sink);
            }
        }
    }

    /**
     * Samples quart offsets 0 and 2 on each axis at every fourth quart row; with minQuartY -16 and
     * maxQuartY 79 the rows are -16, -12 … 76, so 4 columns times 24 heights gives 96 lookups and
     * quart 79 itself is not sampled.
     */
    private long biomeTargets(int chunkX, int chunkZ) {
        int quartX = QuartPos.fromSection(chunkX);
        int quartZ = QuartPos.fromSection(chunkZ);
        long found = 0L;
        // Samples quart columns 0 and 2 along each axis at every fourth quart
        // row. With a known depth slope the climate is sampled once per column
        // and extrapolated to each height; otherwise the resolver is used.
        for (int dx = 0; dx < 4; dx += 2) {
            for (int dz = 0; dz < 4; dz += 2) {
                // The climate is sampled once at the column bottom, and each height adds slope
                // times quarts above.
                Climate.TargetPoint base = Double.isNaN(depthSlope) ? null
                        : sampler.sample(quartX + dx, minQuartY, quartZ + dz);
                for (int quartY = minQuartY; quartY <= maxQuartY; quartY += 4) {
                    // The cast holds because depthSlope() returns a number only for a
                    // MultiNoiseBiomeSource.
                    Holder<Biome> biome = base == null
                            ? resolver.getNoiseBiome(quartX + dx, quartY, quartZ + dz)
                            : ((MultiNoiseBiomeSource) biomes).getNoiseBiome(
                                    atDepth(base, depthSlope, quartY - minQuartY));
                    Integer index = biomeIndex.get(biome.value());
                    if (index != null) {
                        found |= 1L << index;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Keyed random-spread placements are passed their own key; every other placement gets null.
     */
    private boolean isStructureChunk(int chunkX, int chunkZ) {
        for (StructurePlacement placement : placements) {
            if (placement.isStructureChunk(structureState, chunkX, chunkZ, placement instanceof ChunkGeneratorStructureState.KeyedRandomSpreadStructurePlacement keyed ? keyed.key : null)) {
                return true;
            }
        }
        return false;
    }

    /**
     * createStructures fills the fresh ProtoChunk with the starts that would generate here. Each
     * valid matched start sets its bit on every chunk its box spans: a box from block X -20 to 40
     * covers chunks -2 to 2.
     */
    private void structureTargets(int chunkX, int chunkZ, HitSink sink) {
        ProtoChunk chunk = new ProtoChunk(new ChunkPos(chunkX, chunkZ), UpgradeData.EMPTY, this.level, this.level.palettedContainerFactory(), null);
        this.level.getChunkSource().getGenerator().createStructures(this.level.registryAccess(), this.structureState, this.level.structureManager(), chunk, this.level.getServer().getStructureTemplateManager(), this.level.dimension());

        for (Map.Entry<Structure, StructureStart> entry : chunk.getAllStarts().entrySet()) {
            Integer bit = structureIndex.get(entry.getKey());
            if (bit == null || !entry.getValue().isValid()) {
                continue;
            }
            BoundingBox box = entry.getValue().getBoundingBox();
            for (int x = SectionPos.blockToSectionCoord(box.minX()); x <= SectionPos.blockToSectionCoord(box.maxX()); ++x) {
                for (int z = SectionPos.blockToSectionCoord(box.minZ()); z <= SectionPos.blockToSectionCoord(box.maxZ()); ++z) {
                    sink.accept(x, z, 1L << bit);
                }
            }
        }
    }

    @Override
    public Long presentTargets(int chunkX, int chunkZ) {
        // Only loaded chunks are inspected; null means unknown.
        LevelChunk live = level.getChunkIfLoaded(chunkX, chunkZ);
        if (live == null) {
            return null;
        }
        long found = 0L;
        // References mark chunks reached by a structure that starts in another chunk, matching the
        // box spread structureTargets reports.
        for (Structure structure : live.getAllStarts().keySet()) {
            found |= structureBit(structure);
        }
        for (Structure structure : live.getAllReferences().keySet()) {
            found |= structureBit(structure);
        }
        if (!biomeIndex.isEmpty()) {
            // Same sampling lattice as biomeTargets, read from the chunk itself.
            int quartX = QuartPos.fromSection(chunkX);
            int quartZ = QuartPos.fromSection(chunkZ);
            for (int dx = 0; dx < 4; dx += 2) {
                for (int dz = 0; dz < 4; dz += 2) {
                    for (int quartY = minQuartY; quartY <= maxQuartY; quartY += 4) {
                        Integer index = biomeIndex.get(live.getNoiseBiome(
                                quartX + dx, quartY, quartZ + dz).value());
                        if (index != null) {
                            found |= 1L << index;
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * Unmatched structures add nothing; structureIndex never holds an over-limit bit.
     */
    private long structureBit(Structure structure) {
        Integer bit = structureIndex.get(structure);
        return bit == null ? 0L : 1L << bit;
    }

    @Override
    public boolean supportsAreaPreparation() {
        return true;
    }

    @Override
    public Object captureArea(long[] chunks) {
        int[] box = box(chunks);
        // Captures the whole bounding rectangle, so chunks between the requested ones are
        // included.
        return InPlaceRegeneration26_3.capture(level, box[0], box[1], box[2], box[3]);
    }

    @Override
    public Map<Long, Object> prepareArea(long[] chunks, Object captured) {
        int[] box = box(chunks);
        // captured is cast to a raw Map, so a non-Map value throws ClassCastException; only the
        // requested chunk keys are copied out of the scratch area.
        InPlaceRegeneration26_3.Scratch scratch = InPlaceRegeneration26_3.prepare(
                level, box[0], box[1], box[2], box[3], 1, (Map) captured);
        Map<Long, Object> prepared = new HashMap<>();
        for (long key : chunks) {
            prepared.put(key, scratch.chunk(IFeatureScanner.x(key), IFeatureScanner.z(key)));
        }
        return prepared;
    }

    /**
     * Returns {minX, minZ, maxX, maxZ}; chunks (3,-1) and (5,2) give {3, -1, 5, 2}. An empty array
     * leaves min above max.
     */
    private static int[] box(long[] chunks) {
        int minX = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (long key : chunks) {
            minX = Math.min(minX, IFeatureScanner.x(key));
            maxX = Math.max(maxX, IFeatureScanner.x(key));
            minZ = Math.min(minZ, IFeatureScanner.z(key));
            maxZ = Math.max(maxZ, IFeatureScanner.z(key));
        }
        return new int[] {minX, minZ, maxX, maxZ};
    }

    /**
     * Only depth moves. With base depth 1000, slope 2.5 and 3 quarts above, depth becomes 1000 +
     * round(7.5) = 1008.
     */
    private static Climate.TargetPoint atDepth(Climate.TargetPoint base, double depthSlope, int quartsAbove) {
        return new Climate.TargetPoint(base.temperature(), base.humidity(), base.continentalness(),
                base.erosion(), base.depth() + Math.round(depthSlope * quartsAbove), base.weirdness());
    }

    /**
     * The dimension's climate depth change per quartY unit when its climate
     * varies with height only through a linear depth term, else NaN. The slope
     * is taken from one random column and then verified at every height of
     * 256 random columns; any deviation rejects it.
     */
    private double depthSlope() {
        // Without a multi-noise source or with a single quart row, no slope applies, and the
        // height difference would be zero.
        if (!(biomes instanceof MultiNoiseBiomeSource) || maxQuartY <= minQuartY) {
            return Double.NaN;
        }
        ThreadLocalRandom random = ThreadLocalRandom.current();
        int minX = border[0];
        int minZ = border[1];
        int maxX = border[2];
        int maxZ = border[3];
        // The slope comes from the top and bottom of one chunk-corner column; the check columns
        // below add a random 0–3 quart offset to reach other positions inside a chunk.
        int qx0 = QuartPos.fromSection(random.nextInt(minX, maxX + 1));
        int qz0 = QuartPos.fromSection(random.nextInt(minZ, maxZ + 1));
        double slope = (double) (sampler.sample(qx0, maxQuartY, qz0).depth()
                - sampler.sample(qx0, minQuartY, qz0).depth()) / (maxQuartY - minQuartY);
        for (int index = 0; index < 256; ++index) {
            int qx = QuartPos.fromSection(random.nextInt(minX, maxX + 1)) + random.nextInt(4);
            int qz = QuartPos.fromSection(random.nextInt(minZ, maxZ + 1)) + random.nextInt(4);
            Climate.TargetPoint base = sampler.sample(qx, minQuartY, qz);
            for (int quartY = minQuartY; quartY <= maxQuartY; ++quartY) {
                Climate.TargetPoint actual = sampler.sample(qx, quartY, qz);
                Climate.TargetPoint predicted = atDepth(base, slope, quartY - minQuartY);
                // depth may differ from the prediction by at most one
                if (Math.abs(actual.depth() - predicted.depth()) > 1L) {
                    return Double.NaN;
                }
                // All other five climate values must equal the bottom sample exactly, or height
                // affects more than depth and the shortcut is rejected.
                if (!actual.equals(new Climate.TargetPoint(predicted.temperature(),
                        predicted.humidity(), predicted.continentalness(),
                        predicted.erosion(), actual.depth(), predicted.weirdness()))) {
                    return Double.NaN;
                }
            }
        }
        return slope;
    }
}
