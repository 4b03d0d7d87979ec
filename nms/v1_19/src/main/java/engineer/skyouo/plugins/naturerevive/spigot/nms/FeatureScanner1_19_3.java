/*
 * Finds, from world generation alone, which chunks would hold chosen biomes or structures, and
 * reports each target as a bit in a long mask. Construction resolves biome and structure patterns
 * to registry entries whose bit positions sit in one shared target list. It keeps, together with
 * the set's key, each structure set placement that can yield a target, and it fixes the world
 * border in chunks. scanColumn samples the generator's biome noise for each chunk of a column, and
 * where a kept placement fires it generates structure starts in a scratch chunk and reports every
 * chunk they cover. presentTargets builds the same mask from a loaded chunk's stored data.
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
 * Feature scanner for the mapping generation with ChunkGeneratorStructureState.
 *
 * Biomes are evaluated through the chunk generator's own BiomeSource, and
 * structure reachability through the structure set placements.
 */
final class FeatureScanner1_19_3 implements IFeatureScanner {
    /**
     * Pairs a placement with its structure set's key, which isStructureChunk takes alongside the
     * generator state; the key is null when the set holder carries none.
     */
    private record Placement(StructurePlacement placement, ResourceKey<StructureSet> key) {}

    private final ServerLevel level;

    private final List<String> targets = new ArrayList<>();
    private final List<String> unmatched = new ArrayList<>();

    /**
     * Maps resolved entries to bit positions. IdentityHashMap compares by reference, so only the
     * objects taken from the registry produce a hit.
     */
    private final Map<Biome, Integer> biomeIndex = new IdentityHashMap<>();
    private final Map<Structure, Integer> structureIndex = new IdentityHashMap<>();
    private final List<Placement> placements = new ArrayList<>();
    /**
     * Supplies the seed-dependent state for both the placement checks and structure generation.
     */
    private final ChunkGeneratorStructureState structureState;

    private final BiomeSource biomes;
    private final Climate.Sampler sampler;
    private final int minQuartY;
    private final int maxQuartY;

    private final int[] border;

    FeatureScanner1_19_3(ServerLevel level, List<String> biomePatterns, List<String> structurePatterns) {
        this.level = level;

        resolve(biomePatterns, level.registryAccess().registryOrThrow(Registries.BIOME), Registries.BIOME, "biome",
                biomeIndex);
        resolve(structurePatterns, level.registryAccess().registryOrThrow(Registries.STRUCTURE), Registries.STRUCTURE,
                "structure", structureIndex);

        structureState = level.getChunkSource().getGeneratorState();
        // Runs after resolve because it keys on structureIndex. A set is kept once, on its first
        // target structure, and sets without any target are never checked.
        for (Holder<StructureSet> set : structureState.possibleStructureSets()) {
            for (StructureSet.StructureSelectionEntry entry : set.value().structures()) {
                if (structureIndex.containsKey(entry.structure().value())) {
                    placements.add(new Placement(set.value().placement(), set.unwrapKey().orElse(null)));
                    break;
                }
            }
        }

        biomes = level.getChunkSource().getGenerator().getBiomeSource();
        sampler = level.getChunkSource().randomState().sampler();
        // Quart bounds (block >> 2) of the build height, inclusive: blocks 0 to 255 give 0 and 63.
        minQuartY = QuartPos.fromBlock(level.getMinBuildHeight());
        maxQuartY = QuartPos.fromBlock(level.getMinBuildHeight() + level.getHeight() - 1);

        WorldBorder worldBorder = level.getWorldBorder();
        int limit = level.getServer().getAbsoluteMaxWorldSize();
        // Bounds are clamped to the absolute world size, taken to the first and last block inside,
        // then shifted to chunks. Negative values floor too: -1000.5 becomes block -1001, chunk -63.
        border = new int[] {
                SectionPos.blockToSectionCoord(Mth.floor(Math.max(worldBorder.getMinX(), -limit))),
                SectionPos.blockToSectionCoord(Mth.floor(Math.max(worldBorder.getMinZ(), -limit))),
                SectionPos.blockToSectionCoord(Mth.ceil(Math.min(worldBorder.getMaxX(), limit)) - 1),
                SectionPos.blockToSectionCoord(Mth.ceil(Math.min(worldBorder.getMaxZ(), limit)) - 1)
        };
    }

    /**
     * Resolve glob and #tag patterns to registry entries, in registry iteration
     * order. Every later lookup is by instance identity.
     */
    private <T> void resolve(List<String> patterns, Registry<T> registry,
            ResourceKey<? extends Registry<T>> registryKey, String kind, Map<T, Integer> index) {
        for (String pattern : patterns) {
            // Null and blank patterns are skipped and are not reported as unmatched.
            String raw = pattern == null ? "" : pattern.trim().toLowerCase(Locale.ROOT);
            if (raw.isEmpty()) continue;

            boolean tag = raw.startsWith("#");
            String body = tag ? raw.substring(1) : raw;
            if (!body.contains(":")) body = "minecraft:" + body;

            boolean matched = false;
            if (tag) {
                // tryParse yields null for an invalid id, which leaves the pattern unmatched.
                ResourceLocation id = ResourceLocation.tryParse(body);
                if (id != null) {
                    TagKey<T> key = TagKey.create(registryKey, id);
                    for (Holder<T> holder : registry.getTagOrEmpty(key)) {
                        matched |= add(kind, registry.getKey(holder.value()), holder.value(), index);
                    }
                }
            } else {
                // Only * is special. "stronghold" becomes the literal minecraft:stronghold, while
                // "minecraft:village_*" matches minecraft:village_plains and every other id with
                // that prefix, since matches() must cover the whole id.
                Pattern glob = Pattern.compile(("\\Q" + body + "\\E").replace("*", "\\E.*\\Q"));
                for (Map.Entry<ResourceKey<T>, T> entry : registry.entrySet()) {
                    if (glob.matcher(entry.getKey().location().toString()).matches()) {
                        matched |= add(kind, entry.getKey().location(), entry.getValue(), index);
                    }
                }
            }
            if (!matched) unmatched.add(pattern);
        }
    }

    /**
     * A null id, such as a tag member missing from the registry, returns false; an entry already
     * present returns true without a new slot. Slots are numbered by their position in targets,
     * which biomes and structures share.
     */
    private <T> boolean add(String kind, Object id, T value, Map<T, Integer> index) {
        if (id == null) return false;
        if (index.containsKey(value) || targets.contains(kind + ":" + id)) return true;
        targets.add(kind + ":" + id);
        int position = targets.size() - 1;
        if (position < MAX_TARGETS)
            index.put(value, position); // no bit for targets beyond the 64-slot mask
        return true;
    }

    @Override
    public List<String> targets() {
        return targets;
    }

    @Override
    public List<String> unmatchedPatterns() {
        return unmatched;
    }

    @Override
    public int[] borderChunks() {
        return border.clone();
    }

    @Override
    public void scanColumn(int chunkX, int minChunkZ, int maxChunkZ, HitSink sink) {
        // Each chunkZ in the inclusive range is handled on its own. Biome bits go out in one call
        // for the chunk, and structure bits in one call per covered chunk, so the sink can see a
        // chunk more than once.
        for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
            if (!biomeIndex.isEmpty()) {
                long bits = biomeTargets(chunkX, chunkZ);
                if (bits != 0L) sink.accept(chunkX, chunkZ, bits);
            }
            if (!placements.isEmpty() && isStructureChunk(chunkX, chunkZ)) {
                structureTargets(chunkX, chunkZ, sink);
            }
        }
    }

    private long biomeTargets(int chunkX, int chunkZ) {
        int quartX = QuartPos.fromSection(chunkX);
        int quartZ = QuartPos.fromSection(chunkZ);
        long bits = 0L;
        // Samples four columns per chunk, at quart offsets 0 and 2 (blocks 0 and 8), each checked
        // every fourth quart, which is every 16 blocks. With quarts 0 to 63 that is 16 heights, so
        // 64 lookups.
        for (int dx = 0; dx < 4; dx += 2) {
            for (int dz = 0; dz < 4; dz += 2) {
                for (int y = minQuartY; y <= maxQuartY; y += 4) {
                    Integer index = biomeIndex.get(biomes.getNoiseBiome(quartX + dx, y, quartZ + dz, sampler).value());
                    if (index != null) bits |= 1L << index;
                }
            }
        }
        return bits;
    }

    /**
     * Stops at the first placement that selects the chunk, since one is enough to justify
     * generating the chunk's structures.
     */
    private boolean isStructureChunk(int chunkX, int chunkZ) {
        for (Placement placement : placements) {
            if (placement.placement().isStructureChunk(structureState, chunkX, chunkZ, placement.key())) {
                return true;
            }
        }
        return false;
    }

    private void structureTargets(int chunkX, int chunkZ, HitSink sink) {
        ProtoChunk chunk = new ProtoChunk(new ChunkPos(chunkX, chunkZ), UpgradeData.EMPTY, level,
                level.registryAccess().registryOrThrow(Registries.BIOME), null);
        // Fills the scratch ProtoChunk with the starts the generator creates for this position,
        // apart from the world's own chunk.
        level.getChunkSource().getGenerator().createStructures(level.registryAccess(), structureState,
                level.structureManager(), chunk, level.getServer().getStructureManager());

        // Generation yields starts for every structure the chunk can hold, so starts without a bit
        // and invalid starts are dropped here.
        for (Map.Entry<Structure, StructureStart> entry : chunk.getAllStarts().entrySet()) {
            Integer index = structureIndex.get(entry.getKey());
            if (index == null || !entry.getValue().isValid()) continue;
            BoundingBox box = entry.getValue().getBoundingBox();
            // Each chunk the block bounding box touches gets the bit, with both ends inclusive: a
            // box from x 30 to x 33 spans chunks 1 and 2.
            for (int sx = SectionPos.blockToSectionCoord(box.minX()); sx <= SectionPos.blockToSectionCoord(box.maxX()); sx++) {
                for (int sz = SectionPos.blockToSectionCoord(box.minZ()); sz <= SectionPos.blockToSectionCoord(box.maxZ()); sz++) {
                    sink.accept(sx, sz, 1L << index);
                }
            }
        }
    }

    @Override
    public Long presentTargets(int chunkX, int chunkZ) {
        LevelChunk live = level.getChunkIfLoaded(chunkX, chunkZ);
        // Returns null for an unloaded chunk, so callers can tell it apart from a loaded chunk
        // with no targets (0L).
        if (live == null) return null;

        long bits = 0L;
        for (Structure structure : live.getAllStarts().keySet()) bits |= structureBit(structure);
        for (Structure structure : live.getAllReferences().keySet()) bits |= structureBit(structure);

        // Biomes come from the loaded chunk's stored data on the same grid as biomeTargets, not
        // from the generator; structure bits above come from the chunk's starts and references.
        if (!biomeIndex.isEmpty()) {
            int quartX = QuartPos.fromSection(chunkX);
            int quartZ = QuartPos.fromSection(chunkZ);
            for (int dx = 0; dx < 4; dx += 2) {
                for (int dz = 0; dz < 4; dz += 2) {
                    for (int y = minQuartY; y <= maxQuartY; y += 4) {
                        Integer index = biomeIndex.get(live.getNoiseBiome(quartX + dx, y, quartZ + dz).value());
                        if (index != null) bits |= 1L << index;
                    }
                }
            }
        }
        return bits;
    }

    private long structureBit(Structure structure) {
        Integer index = structureIndex.get(structure);
        return index == null ? 0L : 1L << index;
    }
}
