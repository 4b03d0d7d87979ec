/*
 * Maps configured biome and structure patterns onto this world's registry entries and gives each
 * resolved target a bit, numbered by its position in one shared list, for per-chunk masks.
 * scanColumn estimates hits without real chunks: biomes come from the generator's biome source,
 * and structures come from generating starts on a discarded ProtoChunk, but only for chunks a kept
 * placement selects. presentTargets builds the same mask from a loaded chunk's stored starts,
 * references and biomes. Constructor order matters, because placements are chosen through
 * structureIndex. Area capture and preparation turn chunk keys into a rectangle for
 * InPlaceRegeneration26_2.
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
 * Biome + structure feature scanner for Minecraft 26.2. Works without generating chunks: biomes are
 * read from the chunk generator's {@link BiomeSource} and structures are placed per chunk
 * ({@link StructurePlacement#isStructureChunk} plus {@link
 * net.minecraft.world.level.chunk.ChunkGenerator#createStructures} on a scratch {@link ProtoChunk}),
 * attributed to every chunk their bounding box covers. The first 64 matched identifiers each own a bit
 * in the target mask (see {@link #scanColumn}).
 */
final class FeatureScanner26_2 implements IFeatureScanner {

    /**
     * Every registry, generator, border and chunk lookup in this scanner goes through this level.
     */
    private final ServerLevel level;

    /** Target index -> target id. Only the first 64 targets get a bit in the mask. */
    private final List<String> targets = new ArrayList<>();

    /** Patterns that matched nothing in this world's registries. */
    private final List<String> unmatched = new ArrayList<>();

    /**
     * Compared by instance identity. Each value is the target's bit, equal to its index in
     * targets, and targets beyond MAX_TARGETS are never stored here.
     */
    private final Map<Biome, Integer> biomeIndex = new IdentityHashMap<>();
    /**
     * When this map is empty, no placement is kept and scanColumn never generates structures.
     */
    private final Map<Structure, Integer> structureIndex = new IdentityHashMap<>();

    /**
     * The key comes from the structure set holder and is null when the holder has none. It is
     * passed to isStructureChunk together with the rule.
     */
    private record Placement(StructurePlacement placement, ResourceKey<StructureSet> key) {}

    /**
     * Holds only those structure sets that contain a target structure, each listed once.
     */
    private final List<Placement> placements = new ArrayList<>();
    private final ChunkGeneratorStructureState structureState;
    private final BiomeSource biomes;
    /**
     * Required by getNoiseBiome to compute biomes the way the generator would, with no chunk
     * loaded.
     */
    private final Climate.Sampler sampler;
    /**
     * These are inclusive quart bounds, one quart being 4 blocks. A world from y -64 with height
     * 384 gives -16 and 79.
     */
    private final int minQuartY;
    private final int maxQuartY;
    private final int[] border;

    FeatureScanner26_2(final ServerLevel level,
                         final List<String> biomePatterns,
                         final List<String> structurePatterns) {
        this.level = level;

        // Biome patterns run first and therefore receive the lower bit numbers. Structure targets
        // continue the numbering in the same list.
        resolve(biomePatterns, level.registryAccess().lookupOrThrow(Registries.BIOME),
                Registries.BIOME, "biome", biomeIndex);
        resolve(structurePatterns, level.registryAccess().lookupOrThrow(Registries.STRUCTURE),
                Registries.STRUCTURE, "structure", structureIndex);

        // Requires structureIndex to be filled already, because a set is kept only when one of its
        // structures is a target.
        this.structureState = level.getChunkSource().getGeneratorState();
        for (final Holder<StructureSet> holder : this.structureState.possibleStructureSets()) {
            for (final StructureSet.StructureSelectionEntry entry : holder.value().structures()) {
                if (this.structureIndex.containsKey(entry.structure().value())) {
                    this.placements.add(new Placement(holder.value().placement(), holder.unwrapKey().orElse(null)));
                    // Stops at the first target structure so that a set containing several targets
                    // is not added more than once.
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
        // The bounds are {minChunkX, minChunkZ, maxChunkX, maxChunkZ}, clamped to the absolute
        // world size before conversion. The max sides use ceil minus one, so a max of 1000.5 gives
        // block 1000 and chunk 62, while a min of -1000.5 floors to block -1001 and chunk -63.
        this.border = new int[]{
                SectionPos.blockToSectionCoord(Mth.floor(Math.max(worldBorder.getMinX(), -cap))),
                SectionPos.blockToSectionCoord(Mth.floor(Math.max(worldBorder.getMinZ(), -cap))),
                SectionPos.blockToSectionCoord(Mth.ceil(Math.min(worldBorder.getMaxX(), cap)) - 1),
                SectionPos.blockToSectionCoord(Mth.ceil(Math.min(worldBorder.getMaxZ(), cap)) - 1)
        };
    }

    /**
     * Skips null and blank patterns without reporting them. Every other pattern is trimmed,
     * lowercased and, if it has no colon, given the 'minecraft:' namespace. A leading '#' resolves
     * the pattern as a tag, and otherwise it is matched against every registry id. A pattern that
     * finds nothing lands in unmatched exactly as it was given.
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
                // If the tag id cannot be parsed, tagId is null and the pattern is simply reported
                // as unmatched.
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
                // With matches() anchoring the whole id, the pattern 'minecraft:*_ocean' becomes
                // \Qminecraft:\E.*\Q_ocean\E and accepts 'minecraft:deep_ocean' but not
                // 'minecraft:oceans'.
                for (final Map.Entry<ResourceKey<T>, T> entry : registry.entrySet()) {
                    if (regex.matcher(entry.getKey().identifier().toString()).matches()) {
                        matched |= add(kind, entry.getKey().identifier(), entry.getValue(), index);
                    }
                }
            }
            // Hits that were already targets still set matched, so duplicated or overlapping
            // patterns are not flagged.
            if (!matched) {
                this.unmatched.add(rawPattern);
            }
        }
    }

    /**
     * A new id is appended as kind:id, and its index becomes its bit only while that index is
     * below MAX_TARGETS. Targets past the limit are still listed, and the kind:id check keeps them
     * from being appended twice, since index never holds them. Duplicates return true. A null id,
     * meaning the registry has no key for the value, returns false.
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
        // The order of this list defines the bit numbers used in every mask.
        return this.targets;
    }

    @Override
    public List<String> unmatchedPatterns() {
        return this.unmatched;
    }

    @Override
    public int[] borderChunks() {
        // A copy, so callers cannot modify the border bounds.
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
            // The placement check is cheap and avoids building a ProtoChunk for chunks where no
            // target set can start.
            if (!this.placements.isEmpty() && isStructureChunk(chunkX, chunkZ)) {
                structureTargets(chunkX, chunkZ, sink);
            }
        }
    }

    /**
     * Takes quart offsets 0 and 2 in x and z (blocks 0 and 8) and steps qy by 4 (16 blocks) from
     * minQuartY. For quarts -16 to 79 that is 24 heights times 4 columns, 96 samples per chunk.
     * Biomes found only between samples go unseen.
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
     * Any kept placement selecting the chunk is enough. Whether a target start actually forms is
     * decided in structureTargets.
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
     * Generates structure starts into a throwaway ProtoChunk for this position, leaving the
     * world's chunks untouched. Starts for non-targets and invalid starts are ignored. Each
     * remaining start marks every chunk its box spans, so a box from z -20 to z 5 spans sections
     * -2 to 0, three chunks.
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
     * Gives 0 for structures that have no bit, whether they are not targets or lie past
     * MAX_TARGETS.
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
        return InPlaceRegeneration26_2.capture(this.level, box[0], box[1], box[2], box[3]);
    }

    @Override
    public Map<Long, Object> prepareArea(final long[] chunks, final Object oldState) {
        final int[] box = box(chunks);
        final InPlaceRegeneration26_2.Scratch scratch = InPlaceRegeneration26_2.prepare(
                this.level, box[0], box[1], box[2], box[3], 1, (Map) oldState);
        final Map<Long, Object> result = new HashMap<>();
        for (final long key : chunks) {
            result.put(key, scratch.chunk(IFeatureScanner.x(key), IFeatureScanner.z(key)));
        }
        return result;
    }

    /**
     * Computes the rectangle as {minX, minZ, maxX, maxZ}. With no keys the initial extremes
     * remain, so min is greater than max.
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
