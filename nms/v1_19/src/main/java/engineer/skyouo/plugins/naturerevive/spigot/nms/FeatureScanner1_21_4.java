/*
 * Finds which chunks of a server level contain configured biomes or structures and reports them as
 * 64-bit hit masks. The constructor resolves biome and structure patterns into one shared target
 * list, where each target's position is its bit number, and keeps the structure-set placements
 * that can produce a targeted structure. scanColumn predicts hits from the world generator without
 * loading chunks. It gets biomes by noise sampling and structures by building starts in a
 * throwaway proto chunk, but only where some placement allows a start. presentTargets reads the
 * same bits from an already loaded chunk, and captureArea and prepareArea hand the chunks'
 * bounding rectangle to InPlaceRegeneration1_21_4.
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

final class FeatureScanner1_21_4 implements IFeatureScanner {

    private final ServerLevel level;

    /**
     * Pairs a structure set's placement with the set's registry key, which isStructureChunk passes
     * back to the placement; the key is null when the holder has none.
     */
    private record Placement(StructurePlacement placement, ResourceKey<StructureSet> key) {
    }

    /**
     * Every resolved target as kind:id, with biomes and structures in one list; a target's
     * position here is its bit number in every hit mask.
     */
    private final List<String> targets = new ArrayList<>();
    /**
     * Original pattern strings, untrimmed, that resolved to nothing; null and blank patterns are
     * skipped and never land here.
     */
    private final List<String> unmatched = new ArrayList<>();

    /**
     * Maps a registry value to its bit. IdentityHashMap compares by reference, so a lookup only
     * hits the exact instance that was added; targets past MAX_TARGETS have no entry.
     */
    private final Map<Biome, Integer> biomeIndex = new IdentityHashMap<>();
    private final Map<Structure, Integer> structureIndex = new IdentityHashMap<>();
    /**
     * Placements of structure sets that contain at least one targeted structure; when this is
     * empty, scanColumn does no structure work.
     */
    private final List<Placement> placements = new ArrayList<>();

    private final ChunkGeneratorStructureState structureState;
    private final BiomeSource biomes;
    private final Climate.Sampler sampler;
    /**
     * Inclusive vertical range in quarts (4-block cells); for example, minY -64 and height 384
     * give -16 and 79.
     */
    private final int minQuartY;
    private final int maxQuartY;
    /**
     * Border in chunk coordinates as {minX, minZ, maxX, maxZ}, both ends inclusive.
     */
    private final int[] border;

    FeatureScanner1_21_4(ServerLevel level, List<String> biomePatterns, List<String> structurePatterns) {
        this.level = level;

        // Biomes resolve first, so biome targets take the low bits; structureIndex must also be
        // filled before the placement loop below reads it.
        resolve(biomePatterns, level.registryAccess().lookupOrThrow(Registries.BIOME),
                Registries.BIOME, "biome", biomeIndex);
        resolve(structurePatterns, level.registryAccess().lookupOrThrow(Registries.STRUCTURE),
                Registries.STRUCTURE, "structure", structureIndex);

        this.structureState = level.getChunkSource().getGeneratorState();
        for (Holder<StructureSet> set : structureState.possibleStructureSets()) {
            for (StructureSet.StructureSelectionEntry entry : set.value().structures()) {
                if (structureIndex.containsKey(entry.structure().value())) {
                    placements.add(new Placement(set.value().placement(), set.unwrapKey().orElse(null)));
                    // The break keeps each set at most once, at its first targeted structure.
                    break;
                }
            }
        }

        this.biomes = level.getChunkSource().getGenerator().getBiomeSource();
        this.sampler = level.getChunkSource().randomState().sampler();
        this.minQuartY = QuartPos.fromBlock(level.getMinY());
        this.maxQuartY = QuartPos.fromBlock(level.getMinY() + level.getHeight() - 1);

        WorldBorder worldBorder = level.getWorldBorder();
        int limit = level.getServer().getAbsoluteMaxWorldSize();
        // The border is clamped to the server's absolute world size and rounded outward to whole
        // blocks, and the -1 makes the max edge inclusive. For example, a min of -100.5 floors to
        // -101, which is chunk -7; a max of 100.5 ceils to 101, minus 1 gives block 100, which is
        // chunk 6.
        this.border = new int[]{
                SectionPos.blockToSectionCoord(Mth.floor(Math.max(worldBorder.getMinX(), -limit))),
                SectionPos.blockToSectionCoord(Mth.floor(Math.max(worldBorder.getMinZ(), -limit))),
                SectionPos.blockToSectionCoord(Mth.ceil(Math.min(worldBorder.getMaxX(), limit)) - 1),
                SectionPos.blockToSectionCoord(Mth.ceil(Math.min(worldBorder.getMaxZ(), limit)) - 1)
        };
    }

    /**
     * Adds every registry entry matched by each pattern. A pattern is trimmed and lowercased, a
     * leading # selects a tag, and an id without a namespace gets minecraft:. So #is_ocean reads
     * tag minecraft:is_ocean, while plains must equal minecraft:plains exactly.
     */
    private <T> void resolve(List<String> patterns, Registry<T> registry, ResourceKey<? extends Registry<T>> registryKey,
                             String kind, Map<T, Integer> index) {
        for (String pattern : patterns) {
            String raw = pattern == null ? "" : pattern.trim().toLowerCase(Locale.ROOT);
            if (raw.isEmpty()) continue;
            boolean tag = raw.startsWith("#");
            String body = tag ? raw.substring(1) : raw;
            if (!body.contains(":")) body = "minecraft:" + body;
            boolean matched = false;
            if (tag) {
                // tryParse yields null for an invalid id, and the pattern then counts as unmatched
                // instead of throwing.
                ResourceLocation id = ResourceLocation.tryParse(body);
                if (id != null) {
                    for (Holder<T> holder : registry.getTagOrEmpty(TagKey.create(registryKey, id))) {
                        matched |= add(kind, registry.getKey(holder.value()), holder.value(), index);
                    }
                }
            } else {
                // '*' matches any run of characters, everything else is taken literally
                Pattern glob = Pattern.compile(("\\Q" + body + "\\E").replace("*", "\\E.*\\Q"));
                // For example, minecraft:*_ocean becomes \Qminecraft:\E.*\Q_ocean\E; it must match
                // the whole id, so it matches minecraft:deep_ocean.
                for (Map.Entry<ResourceKey<T>, T> entry : registry.entrySet()) {
                    if (glob.matcher(entry.getKey().location().toString()).matches()) {
                        matched |= add(kind, entry.getKey().location(), entry.getValue(), index);
                    }
                }
            }
            // A tag with no members or a glob with no hits reports the pattern; a pattern whose
            // matches were all already targets still counts as matched.
            if (!matched) unmatched.add(pattern);
        }
    }

    /**
     * Records one target and returns whether the pattern matched, where a null id counts as no
     * match. A value already indexed, or a kind:id already listed (including targets past the bit
     * limit), is not added again but still reports a match. The index equals the list position, so
     * with two biome targets the first structure gets bit 2.
     */
    private <T> boolean add(String kind, Object id, T value, Map<T, Integer> index) {
        if (id == null) return false;
        if (index.containsKey(value) || targets.contains(kind + ":" + id)) return true;
        targets.add(kind + ":" + id);
        int position = targets.size() - 1;
        // only the first 64 targets fit into the hit bit mask
        if (position < MAX_TARGETS) index.put(value, position);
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

    /**
     * Returns a copy, so callers cannot change the cached border.
     */
    @Override
    public int[] borderChunks() {
        return border.clone();
    }

    /**
     * Walks chunkZ from minChunkZ to maxChunkZ inclusive. Biome hits come in one call per chunk
     * with all their bits combined. Structure hits can come as several calls, one bit each, and
     * for chunks outside this column.
     */
    @Override
    public void scanColumn(int chunkX, int minChunkZ, int maxChunkZ, HitSink sink) {
        for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
            if (!biomeIndex.isEmpty()) {
                long found = biomeTargets(chunkX, chunkZ);
                if (found != 0) sink.accept(chunkX, chunkZ, found);
            }
            if (!placements.isEmpty() && isStructureChunk(chunkX, chunkZ)) {
                structureTargets(chunkX, chunkZ, sink);
            }
        }
    }

    /**
     * Samples generator biomes at quart offsets 0 and 2 on each horizontal axis, out of the
     * chunk's four, and at every fourth quart vertically, that is every 16 blocks. With the range
     * -16..79 this gives 24 heights, so 96 samples per chunk.
     */
    private long biomeTargets(int chunkX, int chunkZ) {
        // A chunk spans four quarts per axis, so quartX is chunkX times 4.
        int quartX = QuartPos.fromSection(chunkX);
        int quartZ = QuartPos.fromSection(chunkZ);
        long found = 0;
        for (int dx = 0; dx < 4; dx += 2) {
            for (int dz = 0; dz < 4; dz += 2) {
                for (int quartY = minQuartY; quartY <= maxQuartY; quartY += 4) {
                    Integer index = biomeIndex.get(biomes.getNoiseBiome(quartX + dx, quartY, quartZ + dz, sampler).value());
                    if (index != null) found |= 1L << index;
                }
            }
        }
        return found;
    }

    /**
     * Acts as a cheap prefilter: it is true if any kept placement would start a structure in this
     * chunk, so full generation runs only where a start can occur.
     */
    private boolean isStructureChunk(int chunkX, int chunkZ) {
        for (Placement placement : placements) {
            if (placement.placement().isStructureChunk(structureState, chunkX, chunkZ, placement.key())) return true;
        }
        return false;
    }

    /**
     * Generates starts into a fresh ProtoChunk that is never put into the level. Each valid,
     * targeted start is then reported for every chunk its bounding box covers; for example, a box
     * from block x -20 to 40 covers chunks -2 through 2.
     */
    private void structureTargets(int chunkX, int chunkZ, HitSink sink) {
        ProtoChunk chunk = new ProtoChunk(new ChunkPos(chunkX, chunkZ), UpgradeData.EMPTY, level,
                level.registryAccess().lookupOrThrow(Registries.BIOME), null);
        level.getChunkSource().getGenerator().createStructures(level.registryAccess(), structureState,
                level.structureManager(), chunk, level.getServer().getStructureManager(), level.dimension());
        for (Map.Entry<Structure, StructureStart> entry : chunk.getAllStarts().entrySet()) {
            Integer index = structureIndex.get(entry.getKey());
            if (index == null || !entry.getValue().isValid()) continue;
            BoundingBox box = entry.getValue().getBoundingBox();
            for (int x = SectionPos.blockToSectionCoord(box.minX()); x <= SectionPos.blockToSectionCoord(box.maxX()); x++) {
                for (int z = SectionPos.blockToSectionCoord(box.minZ()); z <= SectionPos.blockToSectionCoord(box.maxZ()); z++) {
                    sink.accept(x, z, 1L << index);
                }
            }
        }
    }

    /**
     * Returns null when the chunk is not loaded, which keeps "not loaded" apart from 0, "loaded
     * but no targets". Both starts and references count, so a chunk that a structure only reaches
     * into is a hit too. Biomes are read from the chunk's stored biomes on the same grid as
     * biomeTargets.
     */
    @Override
    public Long presentTargets(int chunkX, int chunkZ) {
        LevelChunk live = level.getChunkIfLoaded(chunkX, chunkZ);
        if (live == null) {
            return null;
        }
        long found = 0;
        for (Structure structure : live.getAllStarts().keySet()) {
            found |= structureBit(structure);
        }
        for (Structure structure : live.getAllReferences().keySet()) {
            found |= structureBit(structure);
        }
        if (!biomeIndex.isEmpty()) {
            int quartX = QuartPos.fromSection(chunkX);
            int quartZ = QuartPos.fromSection(chunkZ);
            for (int dx = 0; dx < 4; dx += 2) {
                for (int dz = 0; dz < 4; dz += 2) {
                    for (int quartY = minQuartY; quartY <= maxQuartY; quartY += 4) {
                        Integer index = biomeIndex.get(live.getNoiseBiome(quartX + dx, quartY, quartZ + dz).value());
                        if (index != null) found |= 1L << index;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Gives 0 for a structure that is not a target or lies past the bit limit.
     */
    private long structureBit(Structure structure) {
        Integer index = structureIndex.get(structure);
        return index == null ? 0L : 1L << index;
    }

    @Override
    public boolean supportsAreaPreparation() {
        return true;
    }

    /**
     * Passes on the bounding rectangle of all the given chunks, so chunks lying between them are
     * included too.
     */
    @Override
    public Object captureArea(long[] chunks) {
        int[] b = box(chunks);
        return InPlaceRegeneration1_21_4.capture(level, b[0], b[1], b[2], b[3]);
    }

    /**
     * captured is cast to a raw Map, so it must be a Map. The scratch area covers the whole
     * bounding rectangle, but the result maps only the requested keys to their scratch chunks.
     */
    @Override
    public Map<Long, Object> prepareArea(long[] chunks, Object captured) {
        int[] b = box(chunks);
        InPlaceRegeneration1_21_4.Scratch scratch =
                InPlaceRegeneration1_21_4.prepare(level, b[0], b[1], b[2], b[3], 1, (Map) captured);
        Map<Long, Object> prepared = new HashMap<>();
        for (long key : chunks) {
            prepared.put(key, scratch.chunk(IFeatureScanner.x(key), IFeatureScanner.z(key)));
        }
        return prepared;
    }

    /**
     * Returns {minX, minZ, maxX, maxZ} over IFeatureScanner.x and z of all keys, in the same order
     * as the border array. With no keys, the mins stay Integer.MAX_VALUE and the maxes
     * Integer.MIN_VALUE.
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
        return new int[]{minX, minZ, maxX, maxZ};
    }
}
