/*
 * Resolves configured biome and structure patterns against this world's registries into one shared
 * target list, where a target's position is its bit in a long mask, and then answers per-chunk
 * queries with such masks. scanColumn predicts hits for chunks that need not exist yet: it samples
 * the generator's biome source and, for chunks a relevant placement selects, runs structure
 * generation on a throwaway ProtoChunk. presentTargets computes the same bits from a chunk that is
 * already loaded. The constructor must resolve structures before it collects placements, because
 * placements are filtered through structureIndex. Area capture and preparation reduce chunk keys
 * to a bounding rectangle and hand it to InPlaceRegeneration26_1_2.
 */
package engineer.skyouo.plugins.naturerevive.spigot.nms;

import engineer.skyouo.plugins.naturerevive.common.IFeatureScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/**
 * Biome + structure feature scanner for Minecraft 26.1.2. Works without generating chunks: biomes are
 * read from the chunk generator's {@link BiomeSource} and structures are placed per chunk
 * ({@link StructurePlacement#isStructureChunk} plus {@link
 * net.minecraft.world.level.chunk.ChunkGenerator#createStructures} on a scratch {@link ProtoChunk}),
 * attributed to every chunk their bounding box covers. The first 64 matched identifiers each own a bit
 * in the target mask (see {@link #scanColumn}).
 */
final class FeatureScanner26_1_2 implements IFeatureScanner {

    /**
     * Supplies registries, generator state, the world border, loaded chunks and the context for
     * scratch chunks.
     */
    private final ServerLevel level;

    /** Target index -> target id. Only the first 64 targets get a bit in the mask. */
    private final List<String> targets = new ArrayList<>();

    /** Patterns that matched nothing in this world's registries. */
    private final List<String> unmatched = new ArrayList<>();

    /**
     * Keyed by registry instance identity rather than equals, and each value is a bit number, that
     * is, a position in targets. A target past MAX_TARGETS is listed in targets but absent here,
     * so it never sets a bit.
     */
    private final Map<Biome, Integer> biomeIndex = new IdentityHashMap<>();
    /**
     * Uses the same scheme for structures. When this map is empty, placements stays empty too, and
     * scanColumn then skips structures entirely.
     */
    private final Map<Structure, Integer> structureIndex = new IdentityHashMap<>();

    /**
     * Pairs a structure set's placement rule with the set's registry key, which is null when the
     * holder has no key. The key is handed back to isStructureChunk.
     */
    private record Placement(StructurePlacement placement, ResourceKey<StructureSet> key) {}

    /**
     * Holds one entry per structure set that contains at least one target structure. Sets without
     * a target are left out, so their chunks never cause a scratch generation.
     */
    private final List<Placement> placements = new ArrayList<>();
    private final ChunkGeneratorStructureState structureState;
    private final BiomeSource biomes;
    /**
     * The climate sampler from the level's random state, which getNoiseBiome needs to reproduce
     * the generator's biome choice without a chunk.
     */
    private final Climate.Sampler sampler;
    /**
     * Both bounds are inclusive and in quart units of 4 blocks. With minY -64 and height 384 they
     * are -16 and fromBlock(319) = 79.
     */
    private final int minQuartY;
    private final int maxQuartY;
    private final int[] border;

    FeatureScanner26_1_2(final ServerLevel level,
                         final List<String> biomePatterns,
                         final List<String> structurePatterns) {
        this.level = level;

        // Biomes are resolved first, so biome targets take the lowest bit numbers. Both calls
        // append to the same targets list, so numbering continues across the two kinds.
        resolve(biomePatterns, level.registryAccess().lookupOrThrow(Registries.BIOME),
                Registries.BIOME, "biome", biomeIndex);
        resolve(structurePatterns, level.registryAccess().lookupOrThrow(Registries.STRUCTURE),
                Registries.STRUCTURE, "structure", structureIndex);

        // This step must come after the structure patterns are resolved, because the loop keeps a
        // set only if structureIndex already holds one of its structures.
        this.structureState = level.getChunkSource().getGeneratorState();
        for (final Holder<StructureSet> holder : this.structureState.possibleStructureSets()) {
            for (final StructureSet.StructureSelectionEntry entry : holder.value().structures()) {
                if (this.structureIndex.containsKey(entry.structure().value())) {
                    this.placements.add(new Placement(holder.value().placement(), holder.unwrapKey().orElse(null)));
                    // One matching structure is enough to keep the set. Breaking here stops the
                    // same placement from being added once per matching structure.
                    break;
                }
            }
        }

        this.biomes = level.getChunkSource().getGenerator().getBiomeSource();
        this.sampler = level.getChunkSource().randomState().sampler();
        this.minQuartY = QuartPos.fromBlock(level.getMinY());
        this.maxQuartY = QuartPos.fromBlock(level.getMinY() + level.getHeight() - 1);

        final WorldBorder worldBorder = level.getWorldBorder();
        final int cap = level.getServer().getAbsoluteMaxWorldSize();
        // The layout is {minChunkX, minChunkZ, maxChunkX, maxChunkZ}, with the border clamped to
        // the absolute world size first. A max X of 1000.5 gives block 1000, which is chunk 62.
        this.border = new int[]{
                SectionPos.blockToSectionCoord(Mth.floor(Math.max(worldBorder.getMinX(), -cap))),
                SectionPos.blockToSectionCoord(Mth.floor(Math.max(worldBorder.getMinZ(), -cap))),
                SectionPos.blockToSectionCoord(Mth.ceil(Math.min(worldBorder.getMaxX(), cap)) - 1),
                SectionPos.blockToSectionCoord(Mth.ceil(Math.min(worldBorder.getMaxZ(), cap)) - 1)
        };
    }

    /**
     * Turns each pattern into targets. Null or blank entries are skipped without being reported,
     * text is trimmed and lowercased, a leading '#' selects a tag, and a pattern with no namespace
     * gets 'minecraft:'. A pattern that neither adds nor re-finds a target is recorded in
     * unmatched in its original, untrimmed form.
     */
    private <T> void resolve(final List<String> patterns,
                             final Registry<T> registry,
                             final ResourceKey<? extends Registry<T>> registryKey,
                             final String kind,
                             final Map<T, Integer> index) {
        for (final String rawPattern : patterns) {
            final String raw = rawPattern == null ? "" : rawPattern.trim().toLowerCase(Locale.ROOT);
            if (raw.isEmpty()) {
                continue;
            }
            final boolean tag = raw.startsWith("#");
            String pattern = tag ? raw.substring(1) : raw;
            if (!pattern.contains(":")) {
                pattern = "minecraft:" + pattern;
            }

            boolean matched = false;
            if (tag) {
                // An unparsable tag id leaves matched false, so the pattern is reported as
                // unmatched instead of throwing.
                final Identifier tagId = Identifier.tryParse(pattern);
                if (tagId != null) {
                    for (final Holder<T> holder : registry.getTagOrEmpty(TagKey.create(registryKey, tagId))) {
                        final T value = holder.value();
                        matched |= add(kind, registry.getKey(value), value, index);
                    }
                }
            } else {
                // '*' is a wildcard; everything else is matched literally
                final Pattern regex = Pattern.compile(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q"));
                // For 'minecraft:*_ocean' the regex is \Qminecraft:\E.*\Q_ocean\E. Because
                // matches() anchors the whole string, it accepts 'minecraft:deep_ocean' but not
                // 'minecraft:deep_ocean_x'.
                for (final Map.Entry<ResourceKey<T>, T> entry : registry.entrySet()) {
                    if (regex.matcher(entry.getKey().identifier().toString()).matches()) {
                        matched |= add(kind, entry.getKey().identifier(), entry.getValue(), index);
                    }
                }
            }
            // matched is also true when every hit was already a target, so overlapping patterns
            // are not reported as unmatched.
            if (!matched) {
                this.unmatched.add(rawPattern);
            }
        }
    }

    /**
     * Appends kind:id to targets and maps the value to that position as its bit, but only if the
     * position is below MAX_TARGETS. A value already known, either by index or by its kind:id
     * string, counts as matched without adding a new entry. The string check catches targets past
     * the limit, which index never holds. Only a null id, from a value the registry has no key
     * for, returns false.
     */
    private <T> boolean add(final String kind, final Object id, final T value, final Map<T, Integer> index) {
        if (id == null) {
            return false;
        }
        if (index.containsKey(value) || this.targets.contains(kind + ":" + id)) {
            return true;
        }
        this.targets.add(kind + ":" + id);
        final int bit = this.targets.size() - 1;
        if (bit < MAX_TARGETS) {
            index.put(value, bit);
        }
        return true;
    }

    @Override
    public List<String> targets() {
        // Returns the list itself, in which an entry's position is its bit in every mask this
        // scanner reports.
        return this.targets;
    }

    @Override
    public List<String> unmatchedPatterns() {
        return this.unmatched;
    }

    @Override
    public int[] borderChunks() {
        // Cloned so callers cannot alter the stored bounds.
        return this.border.clone();
    }

    @Override
    public void scanColumn(final int chunkX, final int minChunkZ, final int maxChunkZ, final HitSink sink) {
        for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
            if (!this.biomeIndex.isEmpty()) {
                final long mask = biomeTargets(chunkX, chunkZ);
                if (mask != 0L) {
                    sink.accept(chunkX, chunkZ, mask);
                }
            }
            // isStructureChunk acts as a cheap prefilter, so only chunks it selects pay for a
            // scratch ProtoChunk and structure generation.
            if (!this.placements.isEmpty() && isStructureChunk(chunkX, chunkZ)) {
                structureTargets(chunkX, chunkZ, sink);
            }
        }
    }

    /**
     * Samples a 2 by 2 grid of quart columns per chunk, at quart offsets 0 and 2 (blocks 0 and 8),
     * and every fourth quart vertically (every 16 blocks) starting at minQuartY. With quarts -16
     * to 79 that gives qy = -16, -12, ..., 76, which is 24 levels and 96 samples per chunk. A
     * biome that falls between samples is missed.
     */
    private long biomeTargets(final int chunkX, final int chunkZ) {
        final int qx = QuartPos.fromSection(chunkX);
        final int qz = QuartPos.fromSection(chunkZ);
        long mask = 0L;
        for (int x = 0; x < 4; x += 2) {
            for (int z = 0; z < 4; z += 2) {
                for (int qy = this.minQuartY; qy <= this.maxQuartY; qy += 4) {
                    final Integer bit = this.biomeIndex.get(this.biomes.getNoiseBiome(qx + x, qy, qz + z, this.sampler).value());
                    if (bit != null) {
                        mask |= 1L << bit;
                    }
                }
            }
        }
        return mask;
    }

    /**
     * Returns true if any kept placement selects this chunk. A selected chunk may still produce no
     * target start.
     */
    private boolean isStructureChunk(final int chunkX, final int chunkZ) {
        for (final Placement placement : this.placements) {
            if (placement.placement().isStructureChunk(this.structureState, chunkX, chunkZ, placement.key())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the generator's structure-start step on a fresh ProtoChunk at this position, then drops
     * it, so no world chunk is generated or stored. Starts of non-target structures and invalid
     * starts are skipped. For example, a box from x 100 to x 140 spans sections 6 to 8, so three
     * chunk columns get the bit.
     */
    private void structureTargets(final int chunkX, final int chunkZ, final HitSink sink) {
        final ProtoChunk scratch = new ProtoChunk(new ChunkPos(chunkX, chunkZ),
                UpgradeData.EMPTY, this.level, this.level.palettedContainerFactory(), null);
        this.level.getChunkSource().getGenerator().createStructures(
                this.level.registryAccess(), this.structureState, this.level.structureManager(), scratch,
                this.level.getServer().getStructureManager(), this.level.dimension());

        for (final Map.Entry<Structure, StructureStart> entry : scratch.getAllStarts().entrySet()) {
            final Integer bit = this.structureIndex.get(entry.getKey());
            if (bit == null || !entry.getValue().isValid()) {
                continue;
            }
            final BoundingBox box = entry.getValue().getBoundingBox();
            for (int sx = SectionPos.blockToSectionCoord(box.minX()); sx <= SectionPos.blockToSectionCoord(box.maxX()); sx++) {
                for (int sz = SectionPos.blockToSectionCoord(box.minZ()); sz <= SectionPos.blockToSectionCoord(box.maxZ()); sz++) {
                    sink.accept(sx, sz, 1L << bit);
                }
            }
        }
    }

    @Override
    public Long presentTargets(final int chunkX, final int chunkZ) {
        final LevelChunk chunk = this.level.getChunkIfLoaded(chunkX, chunkZ);
        if (chunk == null) {
            return null;
        }
        long mask = 0L;
        for (final Structure structure : chunk.getAllStarts().keySet()) {
            mask |= structureBit(structure);
        }
        for (final Structure structure : chunk.getAllReferences().keySet()) {
            mask |= structureBit(structure);
        }
        if (!this.biomeIndex.isEmpty()) {
            final int qx = QuartPos.fromSection(chunkX);
            final int qz = QuartPos.fromSection(chunkZ);
            for (int x = 0; x < 4; x += 2) {
                for (int z = 0; z < 4; z += 2) {
                    for (int qy = this.minQuartY; qy <= this.maxQuartY; qy += 4) {
                        final Integer bit = this.biomeIndex.get(chunk.getNoiseBiome(qx + x, qy, qz + z).value());
                        if (bit != null) {
                            mask |= 1L << bit;
                        }
                    }
                }
            }
        }
        return mask;
    }

    /**
     * Non-target structures and targets beyond MAX_TARGETS both contribute 0.
     */
    private long structureBit(final Structure structure) {
        final Integer bit = this.structureIndex.get(structure);
        return bit == null ? 0L : 1L << bit;
    }

    @Override
    public boolean supportsAreaPreparation() {
        return true;
    }

    @Override
    public Object captureArea(final long[] chunks) {
        final int[] box = box(chunks);
        return InPlaceRegeneration26_1_2.capture(this.level, box[0], box[1], box[2], box[3]);
    }

    @Override
    public Map<Long, Object> prepareArea(final long[] chunks, final Object oldState) {
        final int[] box = box(chunks);
        final InPlaceRegeneration26_1_2.Scratch scratch = InPlaceRegeneration26_1_2.prepare(
                this.level, box[0], box[1], box[2], box[3], 1, (Map) oldState);
        final Map<Long, Object> result = new HashMap<>();
        for (final long key : chunks) {
            result.put(key, scratch.chunk(IFeatureScanner.x(key), IFeatureScanner.z(key)));
        }
        return result;
    }

    /**
     * Returns {minX, minZ, maxX, maxZ} over the keys' chunk coordinates. An empty array leaves the
     * starting values in place, so each min is greater than its max.
     */
    private static int[] box(final long[] chunks) {
        int minX = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (final long key : chunks) {
            minX = Math.min(minX, IFeatureScanner.x(key));
            maxX = Math.max(maxX, IFeatureScanner.x(key));
            minZ = Math.min(minZ, IFeatureScanner.z(key));
            maxZ = Math.max(maxZ, IFeatureScanner.z(key));
        }
        return new int[]{minX, minZ, maxX, maxZ};
    }
}
