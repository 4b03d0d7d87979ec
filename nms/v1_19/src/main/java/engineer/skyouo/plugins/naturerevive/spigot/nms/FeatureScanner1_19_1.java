/*
 * Works out, from world generation alone, which chunks hold chosen biomes or structures, and
 * reports them as bits in a long mask. The constructor resolves biome and structure patterns to
 * registry entries and gives each a slot in one shared target list, where the slot's position is
 * its bit. It also keeps the placements of structure sets that hold a target and fixes the world
 * border in chunk coordinates. scanColumn walks a column of chunks, sampling the generator's biome
 * noise, and where a kept placement accepts a chunk it builds structure starts in a scratch chunk.
 * presentTargets computes the same bits for an already loaded chunk from what that chunk stores.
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
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/**
 * Feature scanner for the mapping generation where structure placements are
 * checked against the chunk generator, random state and seed directly.
 */
final class FeatureScanner1_19_1 implements IFeatureScanner {
    private final ServerLevel level;
    private final ChunkGenerator generator;

    /**
     * Entries read "biome:ns:path" or "structure:ns:path", and biomes and structures share this
     * list. Biome patterns are resolved first, so they take the low bits: with three biome
     * matches, the first structure gets bit 3.
     */
    private final List<String> targets = new ArrayList<>();
    private final List<String> unmatched = new ArrayList<>();

    /**
     * Keyed by instance identity, so a lookup only hits for the very object resolved from the
     * registry; the value is the entry's bit position in targets.
     */
    private final Map<Biome, Integer> biomeIndex = new IdentityHashMap<>();
    private final Map<Structure, Integer> structureIndex = new IdentityHashMap<>();
    private final List<StructurePlacement> placements = new ArrayList<>();
    private final long seed;
    private final RandomState randomState;

    private final BiomeSource biomes;
    private final Climate.Sampler sampler;
    /**
     * Quart (4-block) bounds of the build height, both inclusive: with a minimum height of -64 and
     * a height of 384, these are -16 and 79.
     */
    private final int minQuartY;
    private final int maxQuartY;

    private final int[] border;

    FeatureScanner1_19_1(ServerLevel level, List<String> biomePatterns, List<String> structurePatterns) {
        this.level = level;
        generator = level.getChunkSource().getGenerator();
        seed = level.getSeed();

        resolve(biomePatterns, level.registryAccess().registryOrThrow(Registry.BIOME_REGISTRY),
                Registry.BIOME_REGISTRY, "biome", biomeIndex);
        resolve(structurePatterns, level.registryAccess().registryOrThrow(Registry.STRUCTURE_REGISTRY),
                Registry.STRUCTURE_REGISTRY, "structure", structureIndex);

        randomState = level.getChunkSource().randomState();
        // This reads structureIndex, so it must run after the resolve calls; each set contributes
        // at most one placement, taken on its first target structure.
        generator.possibleStructureSets().forEach(set -> {
            for (StructureSet.StructureSelectionEntry entry : set.value().structures()) {
                if (structureIndex.containsKey(entry.structure().value())) {
                    placements.add(set.value().placement());
                    break;
                }
            }
        });

        biomes = generator.getBiomeSource();
        sampler = randomState.sampler();
        minQuartY = QuartPos.fromBlock(level.getMinBuildHeight());
        maxQuartY = QuartPos.fromBlock(level.getMinBuildHeight() + level.getHeight() - 1);

        WorldBorder worldBorder = level.getWorldBorder();
        // Clamp to the server limit, take the first and last block inside, then shift to chunk
        // coordinates. The shift also floors negatives, so -1000.5 gives block -1001 and chunk -63.
        int limit = level.getServer().getAbsoluteMaxWorldSize();
        border = new int[] {
                SectionPos.blockToSectionCoord(Mth.floor(Math.max(worldBorder.getMinX(), -limit))),
                SectionPos.blockToSectionCoord(Mth.floor(Math.max(worldBorder.getMinZ(), -limit))),
                SectionPos.blockToSectionCoord(Mth.ceil(Math.min(worldBorder.getMaxX(), limit)) - 1),
                SectionPos.blockToSectionCoord(Mth.ceil(Math.min(worldBorder.getMaxZ(), limit)) - 1)
        };
    }

    /** Same registry-entry resolution as FeatureScanner1_19_3. */
    private <T> void resolve(List<String> patterns, Registry<T> registry,
            ResourceKey<? extends Registry<T>> registryKey, String kind, Map<T, Integer> index) {
        for (String pattern : patterns) {
            String raw = pattern == null ? "" : pattern.trim().toLowerCase(Locale.ROOT);
            if (raw.isEmpty()) continue;

            // A leading # selects a tag, and anything else is a glob; a missing namespace defaults
            // to minecraft, so "#is_ocean" becomes the tag minecraft:is_ocean.
            boolean tag = raw.startsWith("#");
            String body = tag ? raw.substring(1) : raw;
            if (!body.contains(":")) body = "minecraft:" + body;

            boolean matched = false;
            if (tag) {
                ResourceLocation id = ResourceLocation.tryParse(body);
                if (id != null) {
                    TagKey<T> key = TagKey.create(registryKey, id);
                    for (Holder<T> holder : registry.getTagOrEmpty(key)) {
                        matched |= add(kind, registry.getKey(holder.value()), holder.value(), index);
                    }
                }
            } else {
                // The whole body is quoted, and the quote is reopened around each *, so * is the
                // only wildcard. For example, "minecraft:*ocean" becomes \Qminecraft:\E.*\Qocean\E
                // and matches minecraft:deep_ocean, because matches() has to cover the whole id.
                Pattern glob = Pattern.compile(("\\Q" + body + "\\E").replace("*", "\\E.*\\Q"));
                for (Map.Entry<ResourceKey<T>, T> entry : registry.entrySet()) {
                    if (glob.matcher(entry.getKey().location().toString()).matches()) {
                        matched |= add(kind, entry.getKey().location(), entry.getValue(), index);
                    }
                }
            }
            // An entry already taken by an earlier pattern still counts as matched, so overlapping
            // patterns are not reported; null or blank patterns never reach this line.
            if (!matched) unmatched.add(pattern);
        }
    }

    /**
     * Returns false only when the id is null, such as a tag member without a registry key; a
     * duplicate returns true without taking a new slot. A slot at or beyond MAX_TARGETS still gets
     * a name in targets but no index entry, so it never sets a bit.
     */
    private <T> boolean add(String kind, Object id, T value, Map<T, Integer> index) {
        if (id == null) return false;
        if (index.containsKey(value) || targets.contains(kind + ":" + id)) return true;
        targets.add(kind + ":" + id);
        int position = targets.size() - 1;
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
        // Returns a copy, so callers can't change the stored bounds; the order is minX, minZ,
        // maxX, maxZ, all inclusive chunk coordinates.
        return border.clone();
    }

    @Override
    public void scanColumn(int chunkX, int minChunkZ, int maxChunkZ, HitSink sink) {
        // Biome hits go out for the scanned chunk itself, but structure hits can land on
        // neighbouring chunks covered by a structure, so the sink may get the same chunk several
        // times and has to merge the bits.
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
        // Samples quart offsets 0 and 2 on both axes (blocks 0 and 8 of the chunk) and every
        // fourth quart upward, which is every 16 blocks. With quarts -16 to 79 that gives 24
        // heights, so 4 × 24 = 96 noise lookups per chunk.
        for (int dx = 0; dx < 4; dx += 2) {
            for (int dz = 0; dz < 4; dz += 2) {
                for (int quartY = minQuartY; quartY <= maxQuartY; quartY += 4) {
                    Integer index = biomeIndex.get(biomes.getNoiseBiome(quartX + dx, quartY, quartZ + dz, sampler).value());
                    if (index != null) bits |= 1L << index;
                }
            }
        }
        return bits;
    }

    private boolean isStructureChunk(int chunkX, int chunkZ) {
        for (StructurePlacement placement : placements) {
            if (placement.isStructureChunk(generator, randomState, seed, chunkX, chunkZ)) {
                return true;
            }
        }
        return false;
    }

    private void structureTargets(int chunkX, int chunkZ, HitSink sink) {
        // A new standalone ProtoChunk receives the starts that createStructures generates for this
        // position; it is local and is discarded after the bits are sent.
        ProtoChunk chunk = new ProtoChunk(new ChunkPos(chunkX, chunkZ), UpgradeData.EMPTY, level,
                level.registryAccess().registryOrThrow(Registry.BIOME_REGISTRY), null);
        generator.createStructures(level.registryAccess(), randomState, level.structureManager(), chunk,
                level.getServer().getStructureManager(), seed);

        for (Map.Entry<Structure, StructureStart> entry : chunk.getAllStarts().entrySet()) {
            Integer index = structureIndex.get(entry.getKey());
            if (index == null || !entry.getValue().isValid()) continue;
            BoundingBox box = entry.getValue().getBoundingBox();
            for (int sx = SectionPos.blockToSectionCoord(box.minX()); sx <= SectionPos.blockToSectionCoord(box.maxX()); sx++) {
                for (int sz = SectionPos.blockToSectionCoord(box.minZ()); sz <= SectionPos.blockToSectionCoord(box.maxZ()); sz++) {
                    sink.accept(sx, sz, 1L << index);
                }
            }
        }
    }

    @Override
    public Long presentTargets(int chunkX, int chunkZ) {
        // Null means the chunk is not loaded, which is distinct from 0L, meaning a loaded chunk
        // with no target.
        LevelChunk live = level.getChunkIfLoaded(chunkX, chunkZ);
        if (live == null) return null;

        long bits = 0L;
        // Starts mark where a structure begins and references mark chunks it reaches into, so both
        // count as present.
        for (Structure structure : live.getAllStarts().keySet()) bits |= structureBit(structure);
        for (Structure structure : live.getAllReferences().keySet()) bits |= structureBit(structure);

        if (!biomeIndex.isEmpty()) {
            int quartX = QuartPos.fromSection(chunkX);
            int quartZ = QuartPos.fromSection(chunkZ);
            for (int dx = 0; dx < 4; dx += 2) {
                for (int dz = 0; dz < 4; dz += 2) {
                    for (int quartY = minQuartY; quartY <= maxQuartY; quartY += 4) {
                        Integer index = biomeIndex.get(live.getNoiseBiome(quartX + dx, quartY, quartZ + dz).value());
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
