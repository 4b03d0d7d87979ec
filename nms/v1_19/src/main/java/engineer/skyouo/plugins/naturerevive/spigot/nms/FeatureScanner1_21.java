/*
 * Maps biome and structure patterns to numbered targets in one server level, then marks with one
 * bit per target which chunks world generation would give those targets and which loaded chunks
 * hold them now. All lookup state is built in the constructor and only read afterwards. scanColumn
 * works from the generator's biome source and structure placements and sends masks to a sink, and
 * presentTargets reads a loaded chunk into the same bit layout. It also takes a set of chunk keys
 * and passes their bounding box to InPlaceRegeneration1_21, first to capture the area, then to
 * build prepared chunks, returning one per requested key.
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

/**
 * 1.21 implementation of {@link IFeatureScanner}, with support for area preparation.
 */
final class FeatureScanner1_21 implements IFeatureScanner {

    /**
     * Pairs a structure set's placement with its key, which may be null and is passed into each
     * isStructureChunk check.
     */
    private record Placement(StructurePlacement placement, ResourceKey<StructureSet> key) {}

    private final ServerLevel level;
    /**
     * Index in this list is the target's bit number; entries carry a "biome:" or "structure:"
     * prefix.
     */
    private final List<String> targets = new ArrayList<>();
    /**
     * Holds patterns exactly as given, before trimming or lower-casing.
     */
    private final List<String> unmatched = new ArrayList<>();
    // identity maps: references of a resolved registry are stable objects
    private final Map<Biome, Integer> biomeIndex = new IdentityHashMap<>();
    private final Map<Structure, Integer> structureIndex = new IdentityHashMap<>();
    /**
     * One entry per structure set that holds any target structure.
     */
    private final List<Placement> placements = new ArrayList<>();
    private final ChunkGeneratorStructureState structureState;
    private final BiomeSource biomes;
    private final Climate.Sampler sampler;
    private final int minQuartY;
    private final int maxQuartY;
    private final int[] border;

    FeatureScanner1_21(ServerLevel level, List<String> biomePatterns, List<String> structurePatterns) {
        this.level = level;
        // Biomes resolve first and take the lower bit numbers; structure targets are numbered
        // after them.
        resolve(biomePatterns, level.registryAccess().registryOrThrow(Registries.BIOME),
            Registries.BIOME, "biome", biomeIndex);
        resolve(structurePatterns, level.registryAccess().registryOrThrow(Registries.STRUCTURE),
            Registries.STRUCTURE, "structure", structureIndex);

        structureState = level.getChunkSource().getGeneratorState();
        // The break after the first matching entry keeps a set from being added once per target
        // structure it contains.
        for (Holder<StructureSet> holder : structureState.possibleStructureSets()) {
            for (StructureSet.StructureSelectionEntry entry : holder.value().structures()) {
                if (structureIndex.containsKey(entry.structure().value())) {
                    placements.add(new Placement(holder.value().placement(), holder.unwrapKey().orElse(null)));
                    break;
                }
            }
        }

        biomes = level.getChunkSource().getGenerator().getBiomeSource();
        sampler = level.getChunkSource().randomState().sampler();
        // Shifting block heights right by 2 gives quart heights, so for a level from -64 with
        // height 384 the range is -16 to 79.
        minQuartY = QuartPos.fromBlock(level.getMinBuildHeight());
        maxQuartY = QuartPos.fromBlock(level.getMinBuildHeight() + level.getHeight() - 1);

        // world border clamped to the server's absolute world size, in chunk coordinates
        WorldBorder wb = level.getWorldBorder();
        int limit = level.getServer().getAbsoluteMaxWorldSize();
        // Order is {minX, minZ, maxX, maxZ}; floor picks the first block inside and ceil minus 1
        // the last, so a border at ±1024.0 gives chunk -64 and (1023 >> 4) = 63.
        border = new int[] {
            SectionPos.blockToSectionCoord(Mth.floor(Math.max(wb.getMinX(), -limit))),
            SectionPos.blockToSectionCoord(Mth.floor(Math.max(wb.getMinZ(), -limit))),
            SectionPos.blockToSectionCoord(Mth.ceil(Math.min(wb.getMaxX(), limit)) - 1),
            SectionPos.blockToSectionCoord(Mth.ceil(Math.min(wb.getMaxZ(), limit)) - 1),
        };
    }

    private <T> void resolve(List<String> patterns, Registry<T> registry, ResourceKey<? extends Registry<T>> registryKey,
                             String kind, Map<T, Integer> index) {
        // Null and blank patterns are skipped without being reported as unmatched.
        for (String pattern : patterns) {
            String body = pattern == null ? "" : pattern.trim().toLowerCase(Locale.ROOT);
            if (body.isEmpty()) continue;
            boolean tag = body.startsWith("#");
            if (tag) body = body.substring(1);
            if (!body.contains(":")) body = "minecraft:" + body; // default namespace

            boolean matched = false;
            if (tag) {
                // A malformed tag id and a tag with no members both leave matched false.
                ResourceLocation tagId = ResourceLocation.tryParse(body);
                if (tagId != null) {
                    for (Holder<T> holder : registry.getTagOrEmpty(TagKey.create(registryKey, tagId))) {
                        matched |= add(kind, registry.getKey(holder.value()), holder.value(), index);
                    }
                }
            } else { // glob: literal text, * matches any run of characters
                // Every star closes the literal quote, adds .* and reopens it, so
                // minecraft:*ocean* becomes \Qminecraft:\E.*\Qocean\E.*\Q\E and matches() must
                // cover the whole id.
                Pattern regex = Pattern.compile(("\\Q" + body + "\\E").replace("*", "\\E.*\\Q"));
                for (Map.Entry<ResourceKey<T>, T> e : registry.entrySet()) {
                    if (regex.matcher(e.getKey().location().toString()).matches()) {
                        matched |= add(kind, e.getKey().location(), e.getValue(), index);
                    }
                }
            }
            if (!matched) unmatched.add(pattern);
        }
    }

    /**
     * Returns false only when id is null. A value or name already in the targets returns true
     * without a new bit, so the first occurrence keeps its number; a new target at position n gets
     * bit n, mask 1L << n.
     */
    private <T> boolean add(String kind, Object id, T value, Map<T, Integer> index) {
        if (id == null) return false;
        if (index.containsKey(value) || targets.contains(kind + ":" + id)) return true; // already a target
        targets.add(kind + ":" + id);
        int bit = targets.size() - 1;
        if (bit < MAX_TARGETS) index.put(value, bit);
        return true;
    }

    @Override
    public List<String> targets() {
        // The live list, not a copy.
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
        // Inclusive z range; structure hits may fall outside it and repeat, so the sink must merge
        // them.
        for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
            if (!biomeIndex.isEmpty()) {
                long bits = biomeTargets(chunkX, chunkZ);
                if (bits != 0) sink.accept(chunkX, chunkZ, bits);
            }
            if (!placements.isEmpty() && isStructureChunk(chunkX, chunkZ)) {
                structureTargets(chunkX, chunkZ, sink);
            }
        }
    }

    private long biomeTargets(int chunkX, int chunkZ) {
        // Chunk x becomes quart x << 2; sampling quarts 0 and 2 of the four in each axis checks
        // block offsets 0 and 8, and qy steps 4 quarts, 16 blocks, at a time.
        int qx = QuartPos.fromSection(chunkX);
        int qz = QuartPos.fromSection(chunkZ);
        long bits = 0;
        for (int dx = 0; dx < 4; dx += 2) {
            for (int dz = 0; dz < 4; dz += 2) {
                for (int qy = minQuartY; qy <= maxQuartY; qy += 4) {
                    Integer bit = biomeIndex.get(biomes.getNoiseBiome(qx + dx, qy, qz + dz, sampler).value());
                    if (bit != null) bits |= 1L << bit;
                }
            }
        }
        return bits;
    }

    private boolean isStructureChunk(int chunkX, int chunkZ) {
        // True on the first placement that schedules this chunk; which structures start is decided
        // by structureTargets.
        for (Placement p : placements) {
            if (p.placement().isStructureChunk(structureState, chunkX, chunkZ, p.key())) return true;
        }
        return false;
    }

    private void structureTargets(int chunkX, int chunkZ, HitSink sink) {
        // The scratch ProtoChunk receives the starts from createStructures, so no loaded chunk of
        // the level is altered.
        ProtoChunk proto = new ProtoChunk(new ChunkPos(chunkX, chunkZ), UpgradeData.EMPTY, level,
            level.registryAccess().registryOrThrow(Registries.BIOME), null);
        level.getChunkSource().getGenerator().createStructures(level.registryAccess(), structureState,
            level.structureManager(), proto, level.getServer().getStructureManager());
        for (Map.Entry<Structure, StructureStart> entry : proto.getAllStarts().entrySet()) {
            Integer bit = structureIndex.get(entry.getKey());
            // Skips starts of structures without a bit and starts that are not valid.
            if (bit == null || !entry.getValue().isValid()) continue;
            BoundingBox box = entry.getValue().getBoundingBox();
            // Bounding box block coordinates shift right by 4, inclusive, so a box spanning x 0 to
            // 47 yields chunks 0, 1 and 2, each sent with this start's single bit.
            for (int cx = SectionPos.blockToSectionCoord(box.minX());
                 cx <= SectionPos.blockToSectionCoord(box.maxX()); cx++) {
                for (int cz = SectionPos.blockToSectionCoord(box.minZ());
                     cz <= SectionPos.blockToSectionCoord(box.maxZ()); cz++) {
                    sink.accept(cx, cz, 1L << bit);
                }
            }
        }
    }

    @Override
    public Long presentTargets(int chunkX, int chunkZ) {
        // Null means unknown because the chunk is not loaded; a loaded chunk with no target yields
        // 0. Both starts and references are counted, and biomes are read from the chunk itself.
        LevelChunk chunk = level.getChunkIfLoaded(chunkX, chunkZ);
        if (chunk == null) return null; // not loaded -> unknown
        long bits = 0;
        for (Structure s : chunk.getAllStarts().keySet()) bits |= structureBit(s);
        for (Structure s : chunk.getAllReferences().keySet()) bits |= structureBit(s);
        if (!biomeIndex.isEmpty()) {
            int qx = QuartPos.fromSection(chunkX);
            int qz = QuartPos.fromSection(chunkZ);
            for (int dx = 0; dx < 4; dx += 2) {
                for (int dz = 0; dz < 4; dz += 2) {
                    for (int qy = minQuartY; qy <= maxQuartY; qy += 4) {
                        Integer bit = biomeIndex.get(chunk.getNoiseBiome(qx + dx, qy, qz + dz).value());
                        if (bit != null) bits |= 1L << bit;
                    }
                }
            }
        }
        return bits;
    }

    private long structureBit(Structure structure) {
        // Non-targets and targets without a bit contribute 0.
        Integer bit = structureIndex.get(structure);
        return bit == null ? 0 : 1L << bit;
    }

    // --- area preparation (see InPlaceRegeneration1_21) ---

    @Override
    public boolean supportsAreaPreparation() {
        // Always true here, so callers may use captureArea and prepareArea.
        return true;
    }

    @Override
    public Object captureArea(long[] areaChunks) {
        // Only the keys' bounding box is passed on, so the capture spans every chunk in that
        // rectangle, listed or not.
        int[] box = box(areaChunks);
        return InPlaceRegeneration1_21.capture(level, box[0], box[1], box[2], box[3]);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<Long, Object> prepareArea(long[] chunks, Object captured) {
        // captured is cast to a raw Map with no check, so a non-Map fails with ClassCastException
        // here. The scratch covers the whole bounding box, but only the requested keys are
        // returned; a repeated key just overwrites its own entry.
        int[] box = box(chunks);
        InPlaceRegeneration1_21.Scratch scratch = InPlaceRegeneration1_21.prepare(
            level, box[0], box[1], box[2], box[3], 1, (Map) captured);
        Map<Long, Object> out = new HashMap<>();
        // one prepared chunk per requested key
        for (long key : chunks) {
            out.put(key, scratch.chunk(IFeatureScanner.x(key), IFeatureScanner.z(key)));
        }
        return out;
    }

    /** Bounding box {minX, minZ, maxX, maxZ} of the chunk keys. */
    private static int[] box(long[] areaChunks) {
        // Bounds start inverted so the first key sets all four. Keys for chunks (3, 5) and (-1, 7)
        // give {-1, 5, 3, 7}; an empty array returns {MAX_VALUE, MAX_VALUE, MIN_VALUE, MIN_VALUE},
        // with min above max.
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (long key : areaChunks) {
            minX = Math.min(minX, IFeatureScanner.x(key));
            maxX = Math.max(maxX, IFeatureScanner.x(key));
            minZ = Math.min(minZ, IFeatureScanner.z(key));
            maxZ = Math.max(maxZ, IFeatureScanner.z(key));
        }
        return new int[] {minX, minZ, maxX, maxZ};
    }
}
