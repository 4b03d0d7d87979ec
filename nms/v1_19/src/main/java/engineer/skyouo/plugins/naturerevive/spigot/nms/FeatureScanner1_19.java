/*
 * Maps user biome and structure patterns to bits of a long mask and finds the chunks of a server
 * level that carry them. The constructor resolves biome patterns, then structure patterns, into
 * one shared target list whose positions are bit numbers. It then keeps the placements of
 * structure sets holding a targeted structure and takes the level's RandomState for sampling and
 * placement. scanColumn predicts hits from the generator: biomes through the biome source and
 * climate sampler, structures by generating starts into a ProtoChunk made for that call.
 * presentTargets reads an already loaded chunk with the same bit numbering.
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
 * 1.19 implementation. Structure existence per chunk uses ProtoChunk + createStructures with the
 * level's RandomState. Biome presence comes from biomeSource.getNoiseBiome.
 */
final class FeatureScanner1_19 implements IFeatureScanner {

    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final long seed;
    /**
     * Holds "biome:<id>" and "structure:<id>" entries in one list. An entry's index is its bit, so
     * biomes, resolved first, get the low bits.
     */
    private final List<String> targets = new ArrayList<>();
    /**
     * Raw patterns, as given, that matched nothing; null or blank patterns are skipped and never
     * recorded.
     */
    private final List<String> unmatched = new ArrayList<>();
    /**
     * Keyed by reference, so only the exact instances stored at resolve time are found.
     */
    private final Map<Biome, Integer> biomeIndex = new IdentityHashMap<>();
    private final Map<Structure, Integer> structureIndex = new IdentityHashMap<>();
    /**
     * Filled once in the constructor; when empty, scanColumn skips all structure work.
     */
    private final List<StructurePlacement> placements = new ArrayList<>();
    private final RandomState randomState;
    private final BiomeSource biomes;
    private final Climate.Sampler sampler;
    /**
     * Inclusive quart (4-block) bounds of the build height; a minimum of -64 with height 384 gives
     * -16 and 79.
     */
    private final int minQuartY;
    private final int maxQuartY;
    /**
     * Inclusive chunk bounds, ordered minX, minZ, maxX, maxZ.
     */
    private final int[] border;

    FeatureScanner1_19(ServerLevel level, List<String> biomePatterns, List<String> structurePatterns) {
        this.level = level;
        this.generator = level.getChunkSource().getGenerator();
        this.seed = level.getSeed();

        // Biomes must resolve first so their bits come first; both calls append to the shared
        // targets list.
        resolve(biomePatterns, level.registryAccess().registryOrThrow(Registry.BIOME_REGISTRY),
                Registry.BIOME_REGISTRY, "biome", biomeIndex);
        resolve(structurePatterns, level.registryAccess().registryOrThrow(Registry.STRUCTURE_REGISTRY),
                Registry.STRUCTURE_REGISTRY, "structure", structureIndex);

        // Must be set before the sampler below, which comes from it; placement checks and
        // structure generation use it too.
        this.randomState = level.getChunkSource().randomState();
        // placements of the structure sets that contain at least one targeted structure
        generator.possibleStructureSets().forEach(setHolder -> {
            // Needs structureIndex already filled. The break adds a set's placement once even when
            // several of its structures are targeted; structures past the bit cap never qualify a
            // set.
            for (StructureSet.StructureSelectionEntry entry : setHolder.value().structures()) {
                if (structureIndex.containsKey(entry.structure().value())) {
                    placements.add(setHolder.value().placement());
                    break;
                }
            }
        });

        this.biomes = generator.getBiomeSource();
        this.sampler = randomState.sampler();
        this.minQuartY = QuartPos.fromBlock(level.getMinBuildHeight());
        // Top block is the minimum plus height minus one, which keeps the bound inclusive.
        this.maxQuartY = QuartPos.fromBlock(level.getMinBuildHeight() + level.getHeight() - 1);

        WorldBorder worldBorder = level.getWorldBorder();
        // cap far-out borders at the server's absolute max size
        int clamp = level.getServer().getAbsoluteMaxWorldSize();
        // Max edges take ceil minus one for the last block inside: a max Z of 100.0 gives block
        // 99, chunk 6. A min Z of -100.5 floors to -101, chunk -7.
        this.border = new int[]{
                SectionPos.blockToSectionCoord(Mth.floor(Math.max(worldBorder.getMinX(), -clamp))),
                SectionPos.blockToSectionCoord(Mth.floor(Math.max(worldBorder.getMinZ(), -clamp))),
                SectionPos.blockToSectionCoord(Mth.ceil(Math.min(worldBorder.getMaxX(), clamp)) - 1),
                SectionPos.blockToSectionCoord(Mth.ceil(Math.min(worldBorder.getMaxZ(), clamp)) - 1)
        };
    }

    /**
     * Trims and lowercases each pattern, treats a leading # as a tag, and prefixes minecraft when
     * no namespace is given. Tags expand to their members; other patterns are globs where only *
     * is special. Patterns without any hit, including tag ids that fail to parse, are kept in
     * unmatched unchanged.
     */
    private <T> void resolve(List<String> patterns, Registry<T> registry, ResourceKey<? extends Registry<T>> registryKey,
                             String kind, Map<T, Integer> index) {
        for (String rawPattern : patterns) {
            String pattern = rawPattern == null ? "" : rawPattern.trim().toLowerCase(Locale.ROOT);
            if (pattern.isEmpty()) {
                continue;
            }
            boolean isTag = pattern.startsWith("#");
            String body = isTag ? pattern.substring(1) : pattern;
            if (!body.contains(":")) {
                body = "minecraft:" + body;
            }
            boolean hit = false;
            if (isTag) {
                ResourceLocation tagId = ResourceLocation.tryParse(body);
                if (tagId != null) {
                    for (Holder<T> holder : registry.getTagOrEmpty(TagKey.create(registryKey, tagId))) {
                        hit |= add(kind, registry.getKey(holder.value()), holder.value(), index);
                    }
                }
            } else {
                // Everything is quoted literally except each *, which closes the quote, adds .*
                // and reopens it; "savanna*" thus matches minecraft:savanna_plateau. matches()
                // requires the whole id to fit.
                Pattern compiled = Pattern.compile(("\\Q" + body + "\\E").replace("*", "\\E.*\\Q"));
                for (Map.Entry<ResourceKey<T>, T> entry : registry.entrySet()) {
                    if (compiled.matcher(entry.getKey().location().toString()).matches()) {
                        hit |= add(kind, entry.getKey().location(), entry.getValue(), index);
                    }
                }
            }
            // A match that was already a target still sets hit, so overlapping patterns are not
            // reported as unmatched.
            if (!hit) {
                unmatched.add(rawPattern);
            }
        }
    }

    /**
     * Already known values return true without a new entry. The bit is the position in targets
     * across both kinds: two biomes and then a structure put the structure on bit 2. Targets past
     * MAX_TARGETS are listed but never indexed, so they set no bit. Later adds for them return
     * true through targets.contains.
     */
    private <T> boolean add(String kind, Object id, T value, Map<T, Integer> index) {
        if (id == null) {
            return false;
        }
        if (index.containsKey(value) || targets.contains(kind + ":" + id)) {
            return true;
        }
        targets.add(kind + ":" + id);
        int idx = targets.size() - 1;
        // only the first 64 targets fit into the long bit mask
        if (idx < MAX_TARGETS) {
            index.put(value, idx);
        }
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
        // A copy, so callers cannot change the stored bounds.
        return border.clone();
    }

    @Override
    public void scanColumn(int chunkX, int minChunkZ, int maxChunkZ, HitSink sink) {
        // maxChunkZ is inclusive. A chunk can receive several accept calls, one for biomes and one
        // per structure start, and a structure box can report chunks outside this column. The sink
        // has to combine masks.
        for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
            if (!biomeIndex.isEmpty()) {
                long mask = biomeTargets(chunkX, chunkZ);
                if (mask != 0L) {
                    sink.accept(chunkX, chunkZ, mask);
                }
            }
            // The placement test runs first, so structure generation only happens where a targeted
            // set can start.
            if (!placements.isEmpty() && isStructureChunk(chunkX, chunkZ)) {
                structureTargets(chunkX, chunkZ, sink);
            }
        }
    }

    /**
     * Samples quart offsets 0 and 2 on each axis (blocks 0 and 8) and every fourth quart upward.
     * With a range of -16 to 79 that is 24 levels times 4 columns, 96 lookups. A biome found only
     * between samples is missed.
     */
    private long biomeTargets(int chunkX, int chunkZ) {
        int baseX = QuartPos.fromSection(chunkX);
        int baseZ = QuartPos.fromSection(chunkZ);
        long mask = 0L;
        for (int qx = 0; qx < 4; qx += 2) {
            for (int qz = 0; qz < 4; qz += 2) {
                for (int qy = minQuartY; qy <= maxQuartY; qy += 4) {
                    Holder<Biome> biome = biomes.getNoiseBiome(baseX + qx, qy, baseZ + qz, sampler);
                    Integer idx = biomeIndex.get(biome.value());
                    if (idx != null) {
                        mask |= 1L << idx;
                    }
                }
            }
        }
        return mask;
    }

    /**
     * True as soon as any placement accepts the chunk for this RandomState and seed.
     */
    private boolean isStructureChunk(int chunkX, int chunkZ) {
        for (StructurePlacement placement : placements) {
            if (placement.isStructureChunk(generator, randomState, seed, chunkX, chunkZ)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The ProtoChunk lives only in this call; createStructures fills it with the starts this chunk
     * would get.
     */
    private void structureTargets(int chunkX, int chunkZ, HitSink sink) {
        ProtoChunk proto = new ProtoChunk(new ChunkPos(chunkX, chunkZ), UpgradeData.EMPTY, level,
                level.registryAccess().registryOrThrow(Registry.BIOME_REGISTRY), null);
        generator.createStructures(level.registryAccess(), randomState, level.structureManager(), proto,
                level.getServer().getStructureManager(), seed);
        for (Map.Entry<Structure, StructureStart> entry : proto.getAllStarts().entrySet()) {
            Integer idx = structureIndex.get(entry.getKey());
            // Skips untargeted or capped structures and starts that report themselves invalid.
            if (idx == null || !entry.getValue().isValid()) {
                continue;
            }
            BoundingBox box = entry.getValue().getBoundingBox();
            long mask = 1L << idx;
            // Each chunk overlapped by the box gets the bit; a box spanning block z -20 to 40
            // reports chunks -2 through 2.
            for (int cx = SectionPos.blockToSectionCoord(box.minX()); cx <= SectionPos.blockToSectionCoord(box.maxX()); cx++) {
                for (int cz = SectionPos.blockToSectionCoord(box.minZ()); cz <= SectionPos.blockToSectionCoord(box.maxZ()); cz++) {
                    sink.accept(cx, cz, mask);
                }
            }
        }
    }

    @Override
    public Long presentTargets(int chunkX, int chunkZ) {
        // Null, not 0, means the chunk is not loaded, so callers can tell unknown apart from no
        // targets.
        LevelChunk chunk = level.getChunkIfLoaded(chunkX, chunkZ);
        if (chunk == null) {
            return null;
        }
        long mask = 0L;
        // Both starts and references count, so chunks a structure merely crosses are marked, like
        // those emitted by structureTargets.
        for (Structure structure : chunk.getAllStarts().keySet()) {
            mask |= structureBit(structure);
        }
        for (Structure structure : chunk.getAllReferences().keySet()) {
            mask |= structureBit(structure);
        }
        // Uses biomes stored in the loaded chunk on the same grid as biomeTargets, so both masks
        // line up.
        if (!biomeIndex.isEmpty()) {
            int baseX = QuartPos.fromSection(chunkX);
            int baseZ = QuartPos.fromSection(chunkZ);
            for (int qx = 0; qx < 4; qx += 2) {
                for (int qz = 0; qz < 4; qz += 2) {
                    for (int qy = minQuartY; qy <= maxQuartY; qy += 4) {
                        Holder<Biome> biome = chunk.getNoiseBiome(baseX + qx, qy, baseZ + qz);
                        Integer idx = biomeIndex.get(biome.value());
                        if (idx != null) {
                            mask |= 1L << idx;
                        }
                    }
                }
            }
        }
        return mask;
    }

    /**
     * Returns 0 for structures that are untargeted or past the bit cap.
     */
    private long structureBit(Structure structure) {
        Integer idx = structureIndex.get(structure);
        return idx == null ? 0L : 1L << idx;
    }
}
