/*
 * Finds which chunks of a server world hold configured target biomes or structures, and reports
 * each hit as a 64-bit mask whose bit positions follow the order of targets(). The constructor
 * turns name, wildcard and tag patterns into identity maps from registry objects to bit numbers,
 * keeps only the structure placements that can yield a target, and fixes the sampled height range
 * and the border's chunk bounds. scanColumn predicts hits from world generation alone: it samples
 * the generator's biome source and builds structure starts on a throwaway chunk. presentTargets
 * reads the same kind of mask from a chunk that is already loaded. The scan methods only read the
 * maps and lists the constructor built.
 */
package engineer.skyouo.plugins.naturerevive.spigot.nms;

import engineer.skyouo.plugins.naturerevive.common.IFeatureScanner;

import java.util.ArrayList;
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
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkGenerator;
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
 * Scanner for 1.19.4. Biomes are sampled from the generator's biome source on
 * every second biome point horizontally and every fourth vertically, and
 * structures are found through the {@code isStructureChunk} predicate plus
 * valid generator starts.
 */
final class FeatureScanner1_19_4 implements IFeatureScanner {

    /**
     * Pairs a structure set's placement rule with that set's registry key, which isStructureChunk
     * hands back to the placement; the key is null when the set holder has no key.
     */
    private static final class Placement {
        final StructurePlacement placement;
        final ResourceKey<StructureSet> key;

        Placement(StructurePlacement placement, ResourceKey<StructureSet> key) {
            this.placement = placement;
            this.key = key;
        }
    }

    private final ServerLevel level;
    /**
     * Every resolved target as "biome:<id>" or "structure:<id>". Both kinds share this one list,
     * so a target's index is its bit number, and biome targets take the lower bits because they
     * are resolved first.
     */
    private final List<String> targets = new ArrayList<>();
    /**
     * Holds the patterns exactly as given, before trimming or lower-casing, for those that matched
     * nothing.
     */
    private final List<String> unmatched = new ArrayList<>();
    /**
     * Keyed by object identity, so a sampled biome finds its bit only when it is the same instance
     * the registry holds. Targets past the bit limit get no entry here.
     */
    private final Map<Biome, Integer> biomeIndex = new IdentityHashMap<>();
    private final Map<Structure, Integer> structureIndex = new IdentityHashMap<>();
    /**
     * Only placements of sets that contain at least one target structure, so isStructureChunk
     * never tests unrelated sets.
     */
    private final List<Placement> placements = new ArrayList<>();
    private final ChunkGeneratorStructureState structureState;
    private final BiomeSource biomes;
    private final Climate.Sampler sampler;
    /**
     * Lowest and highest biome-quart Y of the build height, both inclusive. For blocks -64 to 319
     * these are -16 and 79, since a quart is four blocks.
     */
    private final int minQuartY;
    private final int maxQuartY;
    private final int[] border;

    /**
     * Biomes must be resolved before structures so they take the lower bits. structureIndex must
     * be filled before the placement loop below reads it.
     */
    FeatureScanner1_19_4(ServerLevel level, List<String> biomePatterns, List<String> structurePatterns) {
        this.level = level;

        resolve(biomePatterns, level.registryAccess().registryOrThrow(Registries.BIOME),
                Registries.BIOME, "biome", biomeIndex);
        resolve(structurePatterns, level.registryAccess().registryOrThrow(Registries.STRUCTURE),
                Registries.STRUCTURE, "structure", structureIndex);

        // Index only the placements whose set contains a target structure.
        this.structureState = level.getChunkSource().getGeneratorState();
        for (Holder<StructureSet> setHolder : structureState.possibleStructureSets()) {
            StructureSet set = setHolder.value();
            for (StructureSet.StructureSelectionEntry entry : set.structures()) {
                if (structureIndex.containsKey(entry.structure().value())) {
                    placements.add(new Placement(set.placement(), setHolder.unwrapKey().orElse(null)));
                    // Stops at the first target structure, so a set holding several targets still
                    // adds its placement once.
                    break;
                }
            }
        }

        this.biomes = level.getChunkSource().getGenerator().getBiomeSource();
        this.sampler = level.getChunkSource().randomState().sampler();
        this.minQuartY = QuartPos.fromBlock(level.getMinBuildHeight());
        this.maxQuartY = QuartPos.fromBlock(level.getMinBuildHeight() + level.getHeight() - 1);

        WorldBorder wb = level.getWorldBorder();
        // On the minimum side the border is floored to a block before it becomes a chunk: a min X
        // of -1000.5 gives block -1001, which is chunk -63.
        int absMax = level.getServer().getAbsoluteMaxWorldSize();
        // Chunk bounds in the order minX, minZ, maxX, maxZ, after clamping the border to the
        // server's absolute world size. A max X of 1000.5 gives block 1000, which is chunk 62.
        this.border = new int[] {
                SectionPos.blockToSectionCoord(Mth.floor(Math.max(wb.getMinX(), -absMax))),
                SectionPos.blockToSectionCoord(Mth.floor(Math.max(wb.getMinZ(), -absMax))),
                SectionPos.blockToSectionCoord(Mth.ceil(Math.min(wb.getMaxX(), absMax)) - 1),
                SectionPos.blockToSectionCoord(Mth.ceil(Math.min(wb.getMaxZ(), absMax)) - 1)};
    }

    /**
     * Each pattern is matched against the whole registry, and every hit is handed to add. A
     * pattern counts as matched only if add accepted at least one value for it; otherwise its raw
     * text goes to unmatched.
     */
    private <T> void resolve(List<String> patterns, Registry<T> registry,
                             ResourceKey<? extends Registry<T>> registryKey,
                             String prefix, Map<T, Integer> into) {
        for (String raw : patterns) {
            // Null or blank entries are skipped and never reported as unmatched.
            String normalized = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
            if (normalized.isEmpty()) continue;
            boolean matched = false;
            // A leading "#" selects a tag: "#is_ocean" becomes the tag minecraft:is_ocean. An id
            // that cannot be parsed, or a tag with no members, leaves matched false.
            if (normalized.startsWith("#")) {
                String tagText = normalized.substring(1);
                if (!tagText.contains(":")) tagText = "minecraft:" + tagText;
                ResourceLocation id = ResourceLocation.tryParse(tagText);
                if (id != null) {
                    for (Holder<T> holder : registry.getTagOrEmpty(TagKey.create(registryKey, id))) {
                        // registry.getKey can return null, and add treats that as no match.
                        matched |= add(prefix, registry.getKey(holder.value()), holder.value(), into);
                    }
                }
            } else {
                // A pattern without a namespace is placed under minecraft, so "*_ocean" matches
                // only minecraft ids.
                if (!normalized.contains(":")) normalized = "minecraft:" + normalized;
                // The text is quoted as a literal, and each "*" closes the quote, inserts ".*" and
                // reopens it. "minecraft:*_ocean" becomes \Qminecraft:\E.*\Q_ocean\E, and
                // matches() then requires the whole id to fit, as minecraft:deep_ocean does.
                Pattern pattern = Pattern.compile(("\\Q" + normalized + "\\E").replace("*", "\\E.*\\Q"));
                for (Map.Entry<ResourceKey<T>, T> e : registry.entrySet()) {
                    if (pattern.matcher(e.getKey().location().toString()).matches()) {
                        matched |= add(prefix, e.getKey().location(), e.getValue(), into);
                    }
                }
            }
            if (!matched) unmatched.add(raw);
        }
    }

    /**
     * Returns true when the value counts as matched, including when an earlier pattern already
     * added it. Only the first 64 targets get a bit. Later targets are listed but never set in any
     * mask.
     */
    private <T> boolean add(String prefix, Object id, T value, Map<T, Integer> into) {
        if (id == null) return false;
        // The map check catches values that already have a bit. The list check catches values past
        // the bit limit, which have no map entry. Both count as matched, so a pattern that
        // overlaps an earlier one is not reported as unmatched.
        if (into.containsKey(value) || targets.contains(prefix + ":" + id)) return true;
        targets.add(prefix + ":" + id);
        // The bit equals the list index: the third target gets bit 2.
        int bit = targets.size() - 1;
        if (bit < MAX_TARGETS) into.put(value, bit);
        return true;
    }

    @Override
    public List<String> targets() {
        // Returns the backing list itself, not a copy.
        return targets;
    }

    @Override
    public List<String> unmatchedPatterns() {
        return unmatched;
    }

    @Override
    public int[] borderChunks() {
        // Returns a copy, so callers cannot change the stored bounds.
        return border.clone();
    }

    @Override
    public void scanColumn(int chunkX, int minChunkZ, int maxChunkZ, HitSink sink) {
        for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
            if (!biomeIndex.isEmpty()) {
                long bits = biomeTargets(chunkX, chunkZ);
                if (bits != 0L) sink.accept(chunkX, chunkZ, bits);
            }
            // The placement test runs first, so a ProtoChunk is built and structure generation run
            // only for chunks that some kept placement selects.
            if (!placements.isEmpty() && isStructureChunk(chunkX, chunkZ)) {
                structureTargets(chunkX, chunkZ, sink);
            }
        }
    }

    /**
     * QuartPos.fromSection multiplies by four. Chunk 3 gives qx 12, and dx of 0 and 2 sample qx 12
     * and 14 (blocks 48 and 56), giving a 2x2 grid of columns. qy steps four quarts, or 16 blocks;
     * over -16..79 that is 24 heights, so 96 lookups per chunk.
     */
    private long biomeTargets(int chunkX, int chunkZ) {
        int qx = QuartPos.fromSection(chunkX);
        int qz = QuartPos.fromSection(chunkZ);
        long bits = 0L;
        for (int dx = 0; dx < 4; dx += 2) {
            for (int dz = 0; dz < 4; dz += 2) {
                for (int qy = minQuartY; qy <= maxQuartY; qy += 4) {
                    Biome biome = biomes.getNoiseBiome(qx + dx, qy, qz + dz, sampler).value();
                    Integer bit = biomeIndex.get(biome);
                    if (bit != null) bits |= 1L << bit;
                }
            }
        }
        return bits;
    }

    /**
     * Returns true as soon as any kept placement accepts the chunk.
     */
    private boolean isStructureChunk(int chunkX, int chunkZ) {
        for (Placement placement : placements) {
            if (placement.placement.isStructureChunk(structureState, chunkX, chunkZ, placement.key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The ProtoChunk is never added to the world; createStructures only fills its starts. Every
     * chunk that a valid target start's bounding box covers receives that structure's bit. A box
     * from X 40 to 70 covers chunks 2 to 4.
     */
    private void structureTargets(int chunkX, int chunkZ, HitSink sink) {
        ProtoChunk proto = new ProtoChunk(new ChunkPos(chunkX, chunkZ), UpgradeData.EMPTY, level,
                level.registryAccess().registryOrThrow(Registries.BIOME), null);
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        generator.createStructures(level.registryAccess(), structureState, level.structureManager(),
                proto, level.getServer().getStructureManager());
        for (Map.Entry<Structure, StructureStart> entry : proto.getAllStarts().entrySet()) {
            Integer bit = structureIndex.get(entry.getKey());
            // Starts of non-target structures from the same sets are skipped.
            if (bit == null) continue;
            StructureStart start = entry.getValue();
            if (!start.isValid()) continue;
            BoundingBox box = start.getBoundingBox();
            for (int sx = SectionPos.blockToSectionCoord(box.minX());
                 sx <= SectionPos.blockToSectionCoord(box.maxX()); sx++) {
                for (int sz = SectionPos.blockToSectionCoord(box.minZ());
                     sz <= SectionPos.blockToSectionCoord(box.maxZ()); sz++) {
                    sink.accept(sx, sz, 1L << bit);
                }
            }
        }
    }

    @Override
    public Long presentTargets(int chunkX, int chunkZ) {
        // Returns null for a chunk that is not loaded, so callers can tell "unknown" apart from
        // 0L, which means loaded but holding no target.
        LevelChunk chunk = level.getChunkIfLoaded(chunkX, chunkZ);
        if (chunk == null) return null;
        long bits = 0L;
        for (Structure structure : chunk.getAllStarts().keySet()) {
            bits |= structureBit(structure);
        }
        // References mark chunks that a structure started elsewhere reaches into, so those count
        // as well as starts.
        for (Structure structure : chunk.getAllReferences().keySet()) {
            bits |= structureBit(structure);
        }
        if (!biomeIndex.isEmpty()) {
            int qx = QuartPos.fromSection(chunkX);
            int qz = QuartPos.fromSection(chunkZ);
            for (int dx = 0; dx < 4; dx += 2) {
                for (int dz = 0; dz < 4; dz += 2) {
                    for (int qy = minQuartY; qy <= maxQuartY; qy += 4) {
                        // Reads the biomes stored in the chunk rather than the generator's, on the
                        // same sampling grid as biomeTargets.
                        Biome biome = chunk.getNoiseBiome(qx + dx, qy, qz + dz).value();
                        Integer bit = biomeIndex.get(biome);
                        if (bit != null) bits |= 1L << bit;
                    }
                }
            }
        }
        return bits;
    }

    /**
     * Returns 0 for untracked structures, so ORing the result leaves the mask unchanged.
     */
    private long structureBit(Structure structure) {
        Integer bit = structureIndex.get(structure);
        return bit == null ? 0L : 1L << bit;
    }
}
