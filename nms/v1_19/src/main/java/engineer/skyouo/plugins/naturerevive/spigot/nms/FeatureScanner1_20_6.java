/*
 * Resolves configured biome and structure patterns against one server level's registries into
 * numbered targets, then reports which targets chunks hold, one bit per target. The constructor
 * fills the target list, the identity maps from biome or structure to bit number, and the watched
 * structure placements; later calls only read that state. scanColumn asks the generator's biome
 * source and structure placements without using real chunks and passes bit masks to a sink.
 * presentTargets reads a loaded chunk's own structures and biomes into the same bit layout, so its
 * mask and the scan's mask line up bit for bit.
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
 * 1.20.6 implementation of {@link IFeatureScanner}.
 */
final class FeatureScanner1_20_6 implements IFeatureScanner {

    /** One structure set's placement scheduler. */
    private record Placement(StructurePlacement placement, ResourceKey<StructureSet> key) {}

    private final ServerLevel level;
    // target names in discovery order; index == bit number
    private final List<String> targets = new ArrayList<>();
    // patterns that matched nothing
    private final List<String> unmatched = new ArrayList<>();
    // identity maps: references of a resolved registry are stable objects
    private final Map<Biome, Integer> biomeIndex = new IdentityHashMap<>();
    private final Map<Structure, Integer> structureIndex = new IdentityHashMap<>();
    /**
     * Holds the placement scheduler of each structure set that contains at least one target
     * structure, with each set added once; scanColumn skips all structure work when this is empty.
     */
    private final List<Placement> placements = new ArrayList<>();
    private final ChunkGeneratorStructureState structureState;
    private final BiomeSource biomes;
    private final Climate.Sampler sampler;
    private final int minQuartY;
    private final int maxQuartY;
    /**
     * Inclusive chunk bounds computed once in the constructor, so later world border changes are
     * not reflected here.
     */
    private final int[] border;

    FeatureScanner1_20_6(ServerLevel level, List<String> biomePatterns, List<String> structurePatterns) {
        this.level = level;
        // Biomes resolve before structures, so biome targets take the low bit numbers and
        // structure bits follow in pattern order.
        resolve(biomePatterns, level.registryAccess().registryOrThrow(Registries.BIOME),
            Registries.BIOME, "biome", biomeIndex);
        resolve(structurePatterns, level.registryAccess().registryOrThrow(Registries.STRUCTURE),
            Registries.STRUCTURE, "structure", structureIndex);

        structureState = level.getChunkSource().getGeneratorState();
        // A set is kept as soon as one entry is a target, and break stops there, so a set with two
        // target structures still adds one placement. unwrapKey yields null for a holder without a
        // key, and that null is handed to isStructureChunk as is.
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
        // Quart coordinates are block coordinates shifted right by 2: a min build height of -64
        // with a height of 384 gives -16 here and (319 >> 2) = 79 below, the last quart holding a
        // buildable block.
        minQuartY = QuartPos.fromBlock(level.getMinBuildHeight());
        maxQuartY = QuartPos.fromBlock(level.getMinBuildHeight() + level.getHeight() - 1);

        // world border clamped to the server's absolute world size, in chunk coordinates
        WorldBorder wb = level.getWorldBorder();
        int limit = level.getServer().getAbsoluteMaxWorldSize();
        // The order is {minX, minZ, maxX, maxZ}. Values are taken to the edge blocks inside before
        // the shift, so a max of 1000.5 gives chunk 62 and a min of -1000.5 gives chunk -63.
        border = new int[] {
            SectionPos.blockToSectionCoord(Mth.floor(Math.max(wb.getMinX(), -limit))),
            SectionPos.blockToSectionCoord(Mth.floor(Math.max(wb.getMinZ(), -limit))),
            SectionPos.blockToSectionCoord(Mth.ceil(Math.min(wb.getMaxX(), limit)) - 1),
            SectionPos.blockToSectionCoord(Mth.ceil(Math.min(wb.getMaxZ(), limit)) - 1),
        };
    }

    /**
     * Turns each pattern into registry entries and registers them through add. Input is trimmed
     * and lower-cased, null or blank entries are skipped, a leading # means a tag, and a name
     * without a colon gets the minecraft namespace, so "Plains " becomes minecraft:plains. A
     * pattern that yields nothing is stored in unmatched as written, with its original case and
     * spacing.
     */
    private <T> void resolve(List<String> patterns, Registry<T> registry, ResourceKey<? extends Registry<T>> registryKey,
                             String kind, Map<T, Integer> index) {
        for (String pattern : patterns) {
            String body = pattern == null ? "" : pattern.trim().toLowerCase(Locale.ROOT);
            if (body.isEmpty()) continue;
            boolean tag = body.startsWith("#");
            if (tag) body = body.substring(1);
            if (!body.contains(":")) body = "minecraft:" + body; // default namespace

            boolean matched = false;
            if (tag) {
                // tryParse gives null for a malformed id, so a bad tag name counts as unmatched
                // rather than throwing.
                ResourceLocation tagId = ResourceLocation.tryParse(body);
                if (tagId != null) {
                    for (Holder<T> holder : registry.getTagOrEmpty(TagKey.create(registryKey, tagId))) {
                        matched |= add(kind, registry.getKey(holder.value()), holder.value(), index);
                    }
                }
            } else { // glob: literal text, * matches any run of characters
                // Quoting the whole body and reopening the quote around each star turns
                // minecraft:*ocean* into \Qminecraft:\E.*\Qocean\E.*\Q\E; matches() needs the
                // whole id to fit, so plain "plains" does not pick up minecraft:snowy_plains.
                Pattern regex = Pattern.compile(("\\Q" + body + "\\E").replace("*", "\\E.*\\Q"));
                for (Map.Entry<ResourceKey<T>, T> e : registry.entrySet()) {
                    if (regex.matcher(e.getKey().location().toString()).matches()) {
                        matched |= add(kind, e.getKey().location(), e.getValue(), index);
                    }
                }
            }
            // add returns true for entries that were already targets, so a pattern repeating an
            // earlier one is not reported as unmatched.
            if (!matched) unmatched.add(pattern);
        }
    }

    /**
     * Returns false only for a null id, as when getKey finds no key for a tag member. Duplicates
     * are caught by value and by the kind-prefixed name and keep their first bit. A bit is the
     * target's position in targets: the third target gets bit 2, mask 1L << 2 = 4.
     */
    private <T> boolean add(String kind, Object id, T value, Map<T, Integer> index) {
        if (id == null) return false;
        if (index.containsKey(value) || targets.contains(kind + ":" + id)) return true; // already a target
        targets.add(kind + ":" + id);
        // targets past the 64-bit mask width never set hit bits
        int bit = targets.size() - 1;
        if (bit < MAX_TARGETS) index.put(value, bit);
        return true;
    }

    @Override
    public List<String> targets() {
        // Returns the live list itself, whereas borderChunks hands out a copy.
        return targets;
    }

    @Override
    public List<String> unmatchedPatterns() {
        return unmatched;
    }

    @Override
    public int[] borderChunks() {
        // Cloned so callers cannot change the stored bounds.
        return border.clone();
    }

    @Override
    public void scanColumn(int chunkX, int minChunkZ, int maxChunkZ, HitSink sink) {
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

    /** Samples the generator's biome source on a 2x2 quart grid, every 4 quarts vertically. */
    private long biomeTargets(int chunkX, int chunkZ) {
        // A chunk covers four quarts per axis starting at chunkX << 2, and offsets 0 and 2 sample
        // block offsets 0 and 8. With the -16..79 range above, qy runs -16, -12, ..., 76: 24
        // heights, 96 lookups per chunk.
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

    /** Does this chunk's column schedule any of the watched structure sets? */
    private boolean isStructureChunk(int chunkX, int chunkZ) {
        for (Placement p : placements) {
            // Stops at the first placement that schedules this chunk; the actual starts are worked
            // out afterwards by structureTargets.
            if (p.placement().isStructureChunk(structureState, chunkX, chunkZ, p.key())) return true;
        }
        return false;
    }

    /** Creates a chunk's structure starts in a scratch ProtoChunk and reports the chunks they cover. */
    private void structureTargets(int chunkX, int chunkZ, HitSink sink) {
        // A fresh ProtoChunk per call gives createStructures somewhere to put the starts for this
        // position without touching the level's loaded chunks.
        ProtoChunk proto = new ProtoChunk(new ChunkPos(chunkX, chunkZ), UpgradeData.EMPTY, level,
            level.registryAccess().registryOrThrow(Registries.BIOME), null);
        level.getChunkSource().getGenerator().createStructures(level.registryAccess(), structureState,
            level.structureManager(), proto, level.getServer().getStructureManager());
        for (Map.Entry<Structure, StructureStart> entry : proto.getAllStarts().entrySet()) {
            Integer bit = structureIndex.get(entry.getKey());
            // Skips starts of structures that are not targets or got no bit, and starts that are
            // not valid.
            if (bit == null || !entry.getValue().isValid()) continue;
            BoundingBox box = entry.getValue().getBoundingBox();
            // Block bounds shift right by 4 into inclusive chunk ranges: a box from x -20 to x 40
            // covers chunks -2 through 2, five columns.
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
        // Returns null only for a chunk that is not loaded, and 0 for a loaded chunk with no
        // targets. References count alongside starts, so a chunk a structure merely reaches into
        // also gets its bit; biomes come from the chunk's stored data on the same grid as
        // biomeTargets.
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
        // Gives 0 for a structure that is not a target or was left without a bit.
        Integer bit = structureIndex.get(structure);
        return bit == null ? 0 : 1L << bit;
    }
}
