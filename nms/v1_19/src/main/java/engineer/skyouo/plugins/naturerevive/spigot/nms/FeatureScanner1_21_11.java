/*
 * Turns configured biome and structure patterns into bit positions, then reports which of those
 * targets occur in chunks. The constructor resolves biomes first and structures second, so biome
 * bits sit below structure bits, and it keeps only the structure sets that include a targeted
 * structure. scanColumn predicts hits from the world generator: it samples biomes from the biome
 * source and generates structure starts into a throwaway chunk, but only where a kept placement
 * allows a start. presentTargets reads the same targets from a chunk that is already loaded.
 * captureArea and prepareArea pass a chunk rectangle to InPlaceRegeneration1_21_11, and
 * prepareArea expects a Map such as the one captureArea returns.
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
 * Resolves the user's biome and structure patterns against this version's registry and finds,
 * for every chunk, which targeted biomes appear and whether any targeted
 * structure starts in it.
 *
 * <p>Structures are screened cheaply per placement
 * ({@code StructurePlacement.isStructureChunk}) and generated only for the
 * chunks that could actually hold a start.
 */
final class FeatureScanner1_21_11 implements IFeatureScanner {
    /**
     * Pairs a placement with its structure set key, since isStructureChunk needs both; the key is
     * null when the set holder has no key.
     */
    private record Placement(StructurePlacement placement, ResourceKey<StructureSet> setKey) {}

    private final ServerLevel level;
    /** Human-labelled targets; index = bit position (biomes low bits, structures after). */
    private final List<String> targets = new ArrayList<>();
    /**
     * Patterns, exactly as the user wrote them, that resolved to no registry entry; blank or null
     * patterns are skipped and never listed.
     */
    private final List<String> unmatched = new ArrayList<>();
    /**
     * Keys are compared by identity, so a lookup only hits when it is given the registry's own
     * Biome or Structure instance.
     */
    private final Map<Biome, Integer> biomeIndex = new IdentityHashMap<>();
    private final Map<Structure, Integer> structureIndex = new IdentityHashMap<>();
    /**
     * Filled once in the constructor; when it is empty, scanColumn never generates structures.
     */
    private final List<Placement> placements = new ArrayList<>();
    private final ChunkGeneratorStructureState structureState;
    private final BiomeSource biomes;
    private final Climate.Sampler sampler;
    /**
     * Vertical range in quart units of 4 blocks each: a minimum Y of -64 and a height of 384 give
     * -16 to 79.
     */
    private final int minQuartY, maxQuartY;
    private final int[] border;

    FeatureScanner1_21_11(ServerLevel level, List<String> biomePatterns, List<String> structurePatterns) {
        this.level = level;
        resolve(biomePatterns, level.registryAccess().lookupOrThrow(Registries.BIOME), Registries.BIOME, "biome",
                biomeIndex);
        resolve(structurePatterns, level.registryAccess().lookupOrThrow(Registries.STRUCTURE),
                Registries.STRUCTURE, "structure", structureIndex);

        // Keep the placement and key of every structure set containing a targeted structure.
        structureState = level.getChunkSource().getGeneratorState();
        for (Holder<StructureSet> setHolder : structureState.possibleStructureSets()) {
            boolean targeted = false;
            for (StructureSet.StructureSelectionEntry entry : setHolder.value().structures()) {
                // A set qualifies if any one of its entries is targeted; structureTargets later
                // filters out the other structures in the set.
                if (structureIndex.containsKey(entry.structure().value())) {
                    targeted = true;
                    break;
                }
            }
            if (targeted) {
                placements.add(new Placement(
                        setHolder.value().placement(),
                        setHolder.unwrapKey().orElse(null)));
            }
        }

        biomes = level.getChunkSource().getGenerator().getBiomeSource();
        sampler = level.getChunkSource().randomState().sampler();
        minQuartY = QuartPos.fromBlock(level.getMinY());
        maxQuartY = QuartPos.fromBlock(level.getMinY() + level.getHeight() - 1);

        // The border is clamped to the absolute world size, taken to the edge blocks inside, then
        // shifted to chunk coordinates: max X 1000.0 gives chunk 62, min X -1000.0 gives chunk -63.
        WorldBorder wb = level.getWorldBorder();
        int absoluteMax = level.getServer().getAbsoluteMaxWorldSize();
        border = new int[] {
                SectionPos.blockToSectionCoord(Mth.floor(Math.max(wb.getMinX(), -absoluteMax))),
                SectionPos.blockToSectionCoord(Mth.floor(Math.max(wb.getMinZ(), -absoluteMax))),
                SectionPos.blockToSectionCoord(Mth.ceil(Math.min(wb.getMaxX(), absoluteMax)) - 1),
                SectionPos.blockToSectionCoord(Mth.ceil(Math.min(wb.getMaxZ(), absoluteMax)) - 1)
        };
    }

    /**
     * Each pattern is trimmed and lowercased. A leading '#' marks a tag, and a missing namespace
     * becomes 'minecraft:'. Tags are looked up by id. Any other pattern is a glob in which '*'
     * matches any run of characters and all other text is literal. A pattern that yields no entry
     * at all is recorded in unmatched.
     */
    private <T> void resolve(List<String> patterns, Registry<T> registry, ResourceKey<? extends Registry<T>> registryKey,
                             String kind, Map<T, Integer> index) {
        for (String raw : patterns) {
            String pattern = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
            if (pattern.isEmpty()) {
                continue;
            }
            boolean tag = pattern.startsWith("#");
            if (tag) {
                pattern = pattern.substring(1);
            }
            // For example, 'plains' becomes 'minecraft:plains' and '#is_ocean' becomes the tag
            // 'minecraft:is_ocean'.
            if (!pattern.contains(":")) {
                pattern = "minecraft:" + pattern;
            }
            boolean found = false;
            if (tag) {
                // An id that fails to parse yields no tag, so the pattern ends up unmatched.
                Identifier key = Identifier.tryParse(pattern);
                if (key != null) {
                    for (Holder<T> holder : registry.getTagOrEmpty(TagKey.create(registryKey, key))) {
                        found |= add(kind, registry.getKey(holder.value()), holder.value(), index);
                    }
                }
            } else {
                // For example, 'minecraft:*ocean' becomes \Qminecraft:\E.*\Qocean\E, which matches
                // 'minecraft:deep_ocean'. matches() needs the whole id to match, so 'ocean'
                // without a star only hits minecraft:ocean.
                Pattern regex = Pattern.compile(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q"));
                for (Map.Entry<ResourceKey<T>, T> entry : registry.entrySet()) {
                    if (regex.matcher(entry.getKey().identifier().toString()).matches()) {
                        found |= add(kind, entry.getKey().identifier(), entry.getValue(), index);
                    }
                }
            }
            // found is true even when every match was already a target, so a pattern that repeats
            // an earlier one is not listed as unmatched.
            if (!found) {
                unmatched.add(raw);
            }
        }
    }

    /**
     * Appends the label kind:id and gives the value the next bit, which is the label's index in
     * targets. It returns false only for a null id; a value that is already known returns true
     * without a new bit. Labels past MAX_TARGETS are still listed but get no bit, so they never
     * show up in results, and the label check stops such values from being listed twice.
     */
    private <T> boolean add(String kind, Object id, T value, Map<T, Integer> index) {
        if (id == null) {
            return false;
        }
        if (index.containsKey(value) || targets.contains(kind + ":" + id)) {
            return true;
        }
        targets.add(kind + ":" + id);
        int bit = targets.size() - 1;
        if (bit < MAX_TARGETS) {
            index.put(value, bit);
        }
        return true;
    }

    @Override
    public List<String> targets() {
        // Returns the live list, not a copy; position i corresponds to bit i.
        return targets;
    }

    @Override
    public List<String> unmatchedPatterns() {
        return unmatched;
    }

    @Override
    public int[] borderChunks() {
        // Returns a copy, so callers can't change the stored bounds. The order is min X, min Z,
        // max X, max Z, in chunks, all inclusive.
        return border.clone();
    }

    @Override
    public void scanColumn(int chunkX, int fromChunkZ, int toChunkZ, HitSink sink) {
        for (int chunkZ = fromChunkZ; chunkZ <= toChunkZ; chunkZ++) {
            if (!biomeIndex.isEmpty()) {
                long bits = biomeTargets(chunkX, chunkZ);
                if (bits != 0L) {
                    sink.accept(chunkX, chunkZ, bits);
                }
            }
            if (!placements.isEmpty() && isStructureChunk(chunkX, chunkZ)) {
                structureTargets(chunkX, chunkZ, sink);
            }
        }
    }

    /**
     * Predicts biomes from the biome source and noise sampler, not from stored chunk data. It
     * samples quarts 0 and 2 on each horizontal axis (block offsets 0 and 8) and every fourth
     * quart (16 blocks) up the height. With -16 to 79 that is 24 heights times 4 columns, or 96
     * samples. A biome that fits between samples is not reported.
     */
    private long biomeTargets(int chunkX, int chunkZ) {
        int qx = QuartPos.fromSection(chunkX);
        int qz = QuartPos.fromSection(chunkZ);
        long bits = 0L;
        for (int dx = 0; dx < 4; dx += 2) {
            for (int dz = 0; dz < 4; dz += 2) {
                for (int qy = minQuartY; qy <= maxQuartY; qy += 4) {
                    Holder<Biome> biome = biomes.getNoiseBiome(qx + dx, qy, qz + dz, sampler);
                    Integer bit = biomeIndex.get(biome.value());
                    if (bit != null) {
                        bits |= 1L << bit;
                    }
                }
            }
        }
        return bits;
    }

    /**
     * A cheap filter that is true if any kept placement allows a start in this chunk. It doesn't
     * say which structure, so a hit may still yield nothing targeted.
     */
    private boolean isStructureChunk(int chunkX, int chunkZ) {
        for (Placement placement : placements) {
            if (placement.placement().isStructureChunk(structureState, chunkX, chunkZ, placement.setKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs structure generation for one chunk position into a fresh ProtoChunk that is never
     * stored, then keeps only the starts that are valid and targeted. Each kept start marks every
     * chunk its box overlaps: a box from block X 100 to 140 gives chunks 6 to 8.
     */
    private void structureTargets(int chunkX, int chunkZ, HitSink sink) {
        // A throwaway chunk receives the generated structure starts.
        ProtoChunk scratch = new ProtoChunk(new ChunkPos(chunkX, chunkZ), UpgradeData.EMPTY, level,
                level.palettedContainerFactory(), null);
        level.getChunkSource().getGenerator().createStructures(
                level.registryAccess(), structureState, level.structureManager(), scratch, level.getServer().getStructureManager(), level.dimension());
        for (Map.Entry<Structure, StructureStart> entry : scratch.getAllStarts().entrySet()) {
            Integer bit = structureIndex.get(entry.getKey());
            if (bit == null || !entry.getValue().isValid()) {
                continue;
            }
            BoundingBox box = entry.getValue().getBoundingBox();
            for (int cx = SectionPos.blockToSectionCoord(box.minX()); cx <= SectionPos.blockToSectionCoord(box.maxX()); cx++) {
                for (int cz = SectionPos.blockToSectionCoord(box.minZ()); cz <= SectionPos.blockToSectionCoord(box.maxZ()); cz++) {
                    sink.accept(cx, cz, 1L << bit);
                }
            }
        }
    }

    @Override
    public Long presentTargets(int chunkX, int chunkZ) {
        LevelChunk chunk = level.getChunkIfLoaded(chunkX, chunkZ);
        if (chunk == null) {
            return null;
        }
        long bits = 0L;
        for (Structure structure : chunk.getAllStarts().keySet()) {
            bits |= structureBit(structure);
        }
        for (Structure structure : chunk.getAllReferences().keySet()) {
            bits |= structureBit(structure);
        }
        if (!biomeIndex.isEmpty()) {
            int qx = QuartPos.fromSection(chunkX);
            int qz = QuartPos.fromSection(chunkZ);
            for (int dx = 0; dx < 4; dx += 2) {
                for (int dz = 0; dz < 4; dz += 2) {
                    for (int qy = minQuartY; qy <= maxQuartY; qy += 4) {
                        Integer bit = biomeIndex.get(chunk.getNoiseBiome(qx + dx, qy, qz + dz).value());
                        if (bit != null) {
                            bits |= 1L << bit;
                        }
                    }
                }
            }
        }
        return bits;
    }

    /**
     * Non-targeted structures, and targets past MAX_TARGETS, add no bit.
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
        int[] area = box(chunks);
        return InPlaceRegeneration1_21_11.capture(level, area[0], area[1], area[2], area[3]);
    }

    @Override
    public Map<Long, Object> prepareArea(long[] chunks, Object capture) {
        int[] area = box(chunks);
        InPlaceRegeneration1_21_11.Scratch scratch = InPlaceRegeneration1_21_11.prepare(
                level, area[0], area[1], area[2], area[3], 1, (Map) capture);
        Map<Long, Object> prepared = new HashMap<>();
        for (long pos : chunks) {
            prepared.put(pos, scratch.chunk(IFeatureScanner.x(pos), IFeatureScanner.z(pos)));
        }
        return prepared;
    }

    /**
     * Returns min X, min Z, max X and max Z over the packed positions. An empty array leaves min
     * at Integer.MAX_VALUE and max at Integer.MIN_VALUE.
     */
    private static int[] box(long[] chunks) {
        int minX = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (long pos : chunks) {
            minX = Math.min(minX, IFeatureScanner.x(pos));
            maxX = Math.max(maxX, IFeatureScanner.x(pos));
            minZ = Math.min(minZ, IFeatureScanner.z(pos));
            maxZ = Math.max(maxZ, IFeatureScanner.z(pos));
        }
        return new int[] {minX, minZ, maxX, maxZ};
    }
}
