/*
 * Finds which chunks of a server level contain configured biomes or structures, and reports each
 * match as a bit in a long mask. The constructor resolves biome and structure patterns into one
 * shared target list whose positions become bit numbers. It then keeps only the structure sets
 * that can place a target, and captures the generator's biome source, climate sampler, height
 * range and world border. scanColumn predicts matches from world generation without loading
 * chunks, while presentTargets reads what a loaded chunk actually holds. Both paths use the same
 * index maps, so a given bit means the same target in either result.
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

final class FeatureScanner1_20_2 implements IFeatureScanner {
    /**
     * Pairs a structure set's placement rule with the set's registry key, which is null when the
     * holder has no key; both are passed together to the placement check.
     */
    private record Placement(StructurePlacement placement, ResourceKey<StructureSet> key) {}

    private final ServerLevel level;
    /**
     * Names of all resolved targets as "kind:id"; an entry's position is its bit number, and
     * biomes and structures share this one numbering.
     */
    private final List<String> targets = new ArrayList<>();
    private final List<String> unmatched = new ArrayList<>();
    /**
     * Identity maps from registry value to bit number; only targets within MAX_TARGETS get an
     * entry here, so later targets appear in the list but never set a bit.
     */
    private final Map<Biome, Integer> biomeIndex = new IdentityHashMap<>();
    private final Map<Structure, Integer> structureIndex = new IdentityHashMap<>();
    private final List<Placement> placements = new ArrayList<>();
    private final ChunkGeneratorStructureState structureState;
    private final BiomeSource biomes;
    private final Climate.Sampler sampler;
    private final int minQuartY;
    private final int maxQuartY;
    /**
     * Inclusive chunk bounds of the world border, in the order minX, minZ, maxX, maxZ.
     */
    private final int[] border;

    FeatureScanner1_20_2(ServerLevel level, List<String> biomePatterns, List<String> structurePatterns) {
        this.level = level;
        // Biomes are resolved before structures, so biome targets take the lowest bit numbers.
        resolve(biomePatterns, level.registryAccess().registryOrThrow(Registries.BIOME), Registries.BIOME, "biome", biomeIndex);
        resolve(structurePatterns, level.registryAccess().registryOrThrow(Registries.STRUCTURE), Registries.STRUCTURE, "structure", structureIndex);

        structureState = level.getChunkSource().getGeneratorState();
        // Keeps one placement per structure set that can produce at least one target structure;
        // the break stops a set holding several targets from being added more than once.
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
        // Quart positions are 4-block units; a minimum build height of -64 and height 384 give -16
        // to 79 (block 319).
        minQuartY = QuartPos.fromBlock(level.getMinBuildHeight());
        maxQuartY = QuartPos.fromBlock(level.getMinBuildHeight() + level.getHeight() - 1);

        WorldBorder worldBorder = level.getWorldBorder();
        int limit = level.getServer().getAbsoluteMaxWorldSize();
        // The border is clamped to the server's absolute world size and converted to chunk
        // coordinates; the max edge is exclusive, hence the -1. A border centred at 0 with size
        // 1000 covers blocks -500 to 499, i.e. chunks -32 to 31.
        border = new int[]{
                SectionPos.blockToSectionCoord(Mth.floor(Math.max(worldBorder.getMinX(), -limit))),
                SectionPos.blockToSectionCoord(Mth.floor(Math.max(worldBorder.getMinZ(), -limit))),
                SectionPos.blockToSectionCoord(Mth.ceil(Math.min(worldBorder.getMaxX(), limit)) - 1),
                SectionPos.blockToSectionCoord(Mth.ceil(Math.min(worldBorder.getMaxZ(), limit)) - 1)
        };
    }

    private <T> void resolve(List<String> patterns, Registry<T> registry, ResourceKey<? extends Registry<T>> registryKey, String kind, Map<T, Integer> index) {
        for (String pattern : patterns) {
            // Matching is case-insensitive after trimming; null or blank entries are skipped and
            // are not reported as unmatched.
            String raw = pattern == null ? "" : pattern.trim().toLowerCase(Locale.ROOT);
            if (raw.isEmpty()) continue;
            // A leading '#' selects a tag, and an id without a namespace gets "minecraft:".
            boolean tag = raw.startsWith("#");
            String body = tag ? raw.substring(1) : raw;
            if (!body.contains(":")) body = "minecraft:" + body;
            boolean matched = false;
            if (tag) {
                // An unparseable tag id or an empty tag leaves matched false.
                ResourceLocation id = ResourceLocation.tryParse(body);
                if (id != null) {
                    for (Holder<T> holder : registry.getTagOrEmpty(TagKey.create(registryKey, id))) {
                        matched |= add(kind, registry.getKey(holder.value()), holder.value(), index);
                    }
                }
            } else {
                // Quote the id literally and turn each '*' into a regex wildcard
                Pattern glob = Pattern.compile(("\\Q" + body + "\\E").replace("*", "\\E.*\\Q"));
                // matches() requires the whole id to fit, so "*ocean" becomes "minecraft:*ocean"
                // and matches "minecraft:deep_ocean" but not "minecraft:ocean_ruin".
                for (var entry : registry.entrySet()) {
                    if (glob.matcher(entry.getKey().location().toString()).matches()) {
                        matched |= add(kind, entry.getKey().location(), entry.getValue(), index);
                    }
                }
            }
            // The original, unnormalised text is recorded; a pattern still counts as matched when
            // every hit was already added by an earlier pattern.
            if (!matched) unmatched.add(pattern);
        }
    }

    private <T> boolean add(String kind, Object id, T value, Map<T, Integer> index) {
        // Returns false only when the value has no registry id; a repeated value or name counts as
        // a match without adding anything.
        if (id == null) return false;
        if (index.containsKey(value) || targets.contains(kind + ":" + id)) return true;
        targets.add(kind + ":" + id);
        // The bit number is the position in the shared targets list, so each name keeps the first
        // bit it was given.
        int position = targets.size() - 1;
        // Only the first 64 targets fit into the long bitmask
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

    @Override
    public int[] borderChunks() {
        // Returns a copy so callers cannot change the stored bounds.
        return border.clone();
    }

    @Override
    public void scanColumn(int chunkX, int minChunkZ, int maxChunkZ, HitSink sink) {
        // For each chunk in the inclusive Z range, biome bits are reported for that chunk only
        // when nonzero, and structure checks run only when some set can place a target.
        for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
            if (!biomeIndex.isEmpty()) {
                long found = biomeTargets(chunkX, chunkZ);
                if (found != 0L) sink.accept(chunkX, chunkZ, found);
            }
            // The cheap placement test filters chunks before the costly structure generation in
            // structureTargets.
            if (!placements.isEmpty() && isStructureChunk(chunkX, chunkZ)) {
                structureTargets(chunkX, chunkZ, sink);
            }
        }
    }

    private long biomeTargets(int chunkX, int chunkZ) {
        // Converts the chunk to its first quart (chunkX*4) and samples offsets 0 and 2 on each
        // axis, a 2 by 2 grid, every 4 quarts (16 blocks) vertically; with the -16..79 range that
        // is 24 heights and 96 samples per chunk.
        int quartX = QuartPos.fromSection(chunkX);
        int quartZ = QuartPos.fromSection(chunkZ);
        long found = 0L;
        for (int dx = 0; dx < 4; dx += 2) {
            for (int dz = 0; dz < 4; dz += 2) {
                for (int quartY = minQuartY; quartY <= maxQuartY; quartY += 4) {
                    // Samples generator noise through the biome source and sampler, so the result
                    // is what generation would produce, independent of stored chunk data.
                    Biome biome = biomes.getNoiseBiome(quartX + dx, quartY, quartZ + dz, sampler).value();
                    Integer index = biomeIndex.get(biome);
                    if (index != null) found |= 1L << index;
                }
            }
        }
        return found;
    }

    private boolean isStructureChunk(int chunkX, int chunkZ) {
        for (Placement placement : placements) {
            // True if any kept set could start a structure in this chunk.
            if (placement.placement().isStructureChunk(structureState, chunkX, chunkZ, placement.key())) return true;
        }
        return false;
    }

    private void structureTargets(int chunkX, int chunkZ, HitSink sink) {
        // A throwaway ProtoChunk is generated only up to structure starts, so the level's own
        // chunks are not touched.
        ProtoChunk chunk = new ProtoChunk(new ChunkPos(chunkX, chunkZ), UpgradeData.EMPTY, level, level.registryAccess().registryOrThrow(Registries.BIOME), null);
        level.getChunkSource().getGenerator().createStructures(level.registryAccess(), structureState, level.structureManager(), chunk, level.getServer().getStructureManager());
        for (Map.Entry<Structure, StructureStart> entry : chunk.getAllStarts().entrySet()) {
            Integer index = structureIndex.get(entry.getKey());
            // Skips starts that are not targets, lie beyond the bit limit, or are invalid.
            if (index == null || !entry.getValue().isValid()) continue;
            BoundingBox box = entry.getValue().getBoundingBox();
            // Reports every chunk the bounding box covers, each with only that structure's bit; a
            // box from block x 100 to 140 covers chunks 6 to 8. Hits can therefore land outside
            // the scanned column.
            for (int x = SectionPos.blockToSectionCoord(box.minX()); x <= SectionPos.blockToSectionCoord(box.maxX()); x++) {
                for (int z = SectionPos.blockToSectionCoord(box.minZ()); z <= SectionPos.blockToSectionCoord(box.maxZ()); z++) {
                    sink.accept(x, z, 1L << index);
                }
            }
        }
    }

    @Override
    public Long presentTargets(int chunkX, int chunkZ) {
        // null means the chunk is not loaded, which callers can tell apart from 0 (loaded, nothing
        // found).
        LevelChunk live = level.getChunkIfLoaded(chunkX, chunkZ);
        if (live == null) return null;
        long found = 0L;
        // Starts are structures beginning here; references mark structures from other chunks that
        // reach into this one, so both are combined.
        for (Structure structure : live.getAllStarts().keySet()) found |= structureBit(structure);
        for (Structure structure : live.getAllReferences().keySet()) found |= structureBit(structure);
        if (!biomeIndex.isEmpty()) {
            int quartX = QuartPos.fromSection(chunkX);
            int quartZ = QuartPos.fromSection(chunkZ);
            for (int dx = 0; dx < 4; dx += 2) {
                for (int dz = 0; dz < 4; dz += 2) {
                    for (int quartY = minQuartY; quartY <= maxQuartY; quartY += 4) {
                        // Reads the chunk's stored biomes on the same grid as biomeTargets, so the
                        // two results are comparable.
                        Integer index = biomeIndex.get(live.getNoiseBiome(quartX + dx, quartY, quartZ + dz).value());
                        if (index != null) found |= 1L << index;
                    }
                }
            }
        }
        return found;
    }

    private long structureBit(Structure structure) {
        Integer index = structureIndex.get(structure);
        // Non-target structures and targets beyond the bit limit contribute 0.
        return index == null ? 0L : 1L << index;
    }
}
