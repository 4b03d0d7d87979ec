/*
 * Finds which chunks of a server level contain configured biomes or structures and reports them as
 * 64-bit hit masks. The constructor resolves biome and structure patterns into one shared target
 * list, where each target's position is its bit number, and keeps the placements of structure sets
 * holding a targeted structure. scanColumn predicts hits from generator biome sampling and from
 * starts built in a throwaway ProtoChunk, but only where some placement allows a start.
 * presentTargets reads the same bits from an already loaded chunk, and the area methods hand the
 * chunks' bounding rectangle to InPlaceRegeneration1_21_5.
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
import net.minecraft.core.IRegistry;
import net.minecraft.core.QuartPos;
import net.minecraft.core.SectionPosition;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldServer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.MathHelper;
import net.minecraft.world.level.ChunkCoordIntPair;
import net.minecraft.world.level.biome.BiomeBase;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.WorldChunkManager;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.Chunk;
import net.minecraft.world.level.chunk.ChunkConverter;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureBoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

final class FeatureScanner1_21_5 implements IFeatureScanner {

    private final WorldServer level;

    /**
     * Pairs a structure set's placement with its registry key, which may be null; isStructureChunk
     * passes the key back to the placement.
     */
    private record Placement(StructurePlacement placement, ResourceKey<StructureSet> key) {
    }

    /**
     * All resolved targets as kind:id, biomes and structures together; a target's position in this
     * list is its bit number in every hit mask.
     */
    private final List<String> targets = new ArrayList<>();
    /**
     * Original pattern strings that matched nothing; null and blank patterns are skipped, not
     * reported.
     */
    private final List<String> unmatched = new ArrayList<>();

    /**
     * Maps a value to its bit by reference identity. Targets past MAX_TARGETS get no entry and so
     * never set a bit.
     */
    private final Map<BiomeBase, Integer> biomeIndex = new IdentityHashMap<>();
    private final Map<Structure, Integer> structureIndex = new IdentityHashMap<>();
    /**
     * When this is empty, scanColumn skips structure work entirely.
     */
    private final List<Placement> placements = new ArrayList<>();

    private final ChunkGeneratorStructureState structureState;
    private final WorldChunkManager biomes;
    private final Climate.Sampler sampler;
    private final int minQuartY;
    private final int maxQuartY;
    /**
     * Border chunks as {minX, minZ, maxX, maxZ}, both ends inclusive.
     */
    private final int[] border;

    FeatureScanner1_21_5(WorldServer level, List<String> biomePatterns, List<String> structurePatterns) {
        this.level = level;

        // Biomes resolve first, so biome targets take the low bits; structureIndex must be filled
        // before the placement loop reads it.
        resolve(biomePatterns, level.J_().f(Registries.aG),
                Registries.aG, "biome", biomeIndex);
        resolve(structurePatterns, level.J_().f(Registries.be),
                Registries.be, "structure", structureIndex);

        this.structureState = level.m().h();
        for (Holder<StructureSet> set : structureState.a()) {
            for (StructureSet.a entry : set.a().a()) {
                if (structureIndex.containsKey(entry.a().a())) {
                    placements.add(new Placement(set.a().b(), set.e().orElse(null)));
                    // The break keeps each set at most once, at its first targeted structure.
                    break;
                }
            }
        }

        this.biomes = level.m().g().d();
        this.sampler = level.m().i().b();
        this.minQuartY = QuartPos.a(level.K_());
        this.maxQuartY = QuartPos.a(level.K_() + level.L_() - 1);

        WorldBorder worldBorder = level.E_();
        int limit = level.p().aw();
        // Border values are clamped to the server's limit in both directions. On the max side,
        // ceil followed by -1 makes the edge the last block inside; for example, 100.5 becomes 101
        // and then 100.
        this.border = new int[]{
                SectionPosition.a(MathHelper.a(Math.max(worldBorder.e(), -limit))),
                SectionPosition.a(MathHelper.a(Math.max(worldBorder.f(), -limit))),
                SectionPosition.a((int) Math.ceil(Math.min(worldBorder.g(), limit)) - 1),
                SectionPosition.a((int) Math.ceil(Math.min(worldBorder.h(), limit)) - 1)
        };
    }

    /**
     * Trims and lowercases each pattern; a leading # selects a tag, and a body without a colon
     * gets minecraft: prepended. So #is_ocean looks up tag minecraft:is_ocean, while plains must
     * equal minecraft:plains exactly.
     */
    private <T> void resolve(List<String> patterns, IRegistry<T> registry, ResourceKey<? extends IRegistry<T>> registryKey,
                             String kind, Map<T, Integer> index) {
        for (String pattern : patterns) {
            String raw = pattern == null ? "" : pattern.trim().toLowerCase(Locale.ROOT);
            if (raw.isEmpty()) continue;
            boolean tag = raw.startsWith("#");
            String body = tag ? raw.substring(1) : raw;
            if (!body.contains(":")) body = "minecraft:" + body;
            boolean matched = false;
            if (tag) {
                MinecraftKey id = MinecraftKey.c(body);
                // When the parsed key is null, the pattern falls through as unmatched.
                if (id != null) {
                    for (Holder<T> holder : registry.c(TagKey.a(registryKey, id))) {
                        matched |= add(kind, registry.b(holder.a()), holder.a(), index);
                    }
                }
            } else {
                // '*' matches any run of characters, everything else is taken literally
                Pattern glob = Pattern.compile(("\\Q" + body + "\\E").replace("*", "\\E.*\\Q"));
                // For example, minecraft:*_ocean becomes \Qminecraft:\E.*\Q_ocean\E; the whole id
                // must match, so minecraft:deep_ocean does.
                for (Map.Entry<ResourceKey<T>, T> entry : registry.k()) {
                    if (glob.matcher(entry.getKey().a().toString()).matches()) {
                        matched |= add(kind, entry.getKey().a(), entry.getValue(), index);
                    }
                }
            }
            // A pattern counts as matched even if every entry it hit was already a target.
            if (!matched) unmatched.add(pattern);
        }
    }

    /**
     * Returns false only for a null id. A duplicate value, or a kind:id already listed past the
     * bit limit, returns true without adding anything. With two biome targets, the first structure
     * gets bit 2.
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
     * Walks chunkZ from minChunkZ to maxChunkZ inclusive. Biome bits come in one combined call per
     * chunk, while structure hits come one bit per call and can name chunks outside this column.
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
     * Samples biomes at offsets 0 and 2 from the chunk's base quart on each horizontal axis, and
     * at every fourth quartY from minQuartY to maxQuartY. This gives four columns, and each biome
     * found sets its bit.
     */
    private long biomeTargets(int chunkX, int chunkZ) {
        int quartX = QuartPos.d(chunkX);
        int quartZ = QuartPos.d(chunkZ);
        long found = 0;
        for (int dx = 0; dx < 4; dx += 2) {
            for (int dz = 0; dz < 4; dz += 2) {
                for (int quartY = minQuartY; quartY <= maxQuartY; quartY += 4) {
                    Integer index = biomeIndex.get(biomes.getNoiseBiome(quartX + dx, quartY, quartZ + dz, sampler).a());
                    if (index != null) found |= 1L << index;
                }
            }
        }
        return found;
    }

    /**
     * Acts as a prefilter, so structures are generated only for chunks where some kept placement
     * reports a start.
     */
    private boolean isStructureChunk(int chunkX, int chunkZ) {
        for (Placement placement : placements) {
            if (placement.placement().isStructureChunk(structureState, chunkX, chunkZ, placement.key())) return true;
        }
        return false;
    }

    /**
     * Generates into a fresh ProtoChunk that is never put into the level. Each targeted start that
     * passes the validity check on entry.getValue() gets its bit reported for every (x, z) pair in
     * the ranges taken from its bounding box.
     */
    private void structureTargets(int chunkX, int chunkZ, HitSink sink) {
        ProtoChunk chunk = new ProtoChunk(new ChunkCoordIntPair(chunkX, chunkZ), ChunkConverter.a, level,
                level.J_().f(Registries.aG), null);
        level.m().g().a(level.J_(), structureState,
                level.b(), chunk, level.p().aY(), level.aj());
        for (Map.Entry<Structure, StructureStart> entry : chunk.g().entrySet()) {
            Integer index = structureIndex.get(entry.getKey());
            if (index == null || !entry.getValue().b()) continue;
            StructureBoundingBox box = entry.getValue().a();
            for (int x = SectionPosition.a(box.h()); x <= SectionPosition.a(box.k()); x++) {
                for (int z = SectionPosition.a(box.j()); z <= SectionPosition.a(box.m()); z++) {
                    sink.accept(x, z, 1L << index);
                }
            }
        }
    }

    /**
     * Returns null for a chunk that is not loaded, so callers can tell it apart from 0, "loaded
     * with no targets". Structure bits come from the keys of two maps read from the chunk, and
     * biome bits from the same sampling grid as biomeTargets.
     */
    @Override
    public Long presentTargets(int chunkX, int chunkZ) {
        Chunk live = level.getChunkIfLoaded(chunkX, chunkZ);
        if (live == null) {
            return null;
        }
        long found = 0;
        for (Structure structure : live.g().keySet()) {
            found |= structureBit(structure);
        }
        for (Structure structure : live.h().keySet()) {
            found |= structureBit(structure);
        }
        if (!biomeIndex.isEmpty()) {
            int quartX = QuartPos.d(chunkX);
            int quartZ = QuartPos.d(chunkZ);
            for (int dx = 0; dx < 4; dx += 2) {
                for (int dz = 0; dz < 4; dz += 2) {
                    for (int quartY = minQuartY; quartY <= maxQuartY; quartY += 4) {
                        Integer index = biomeIndex.get(live.getNoiseBiome(quartX + dx, quartY, quartZ + dz).a());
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
     * Passes on the bounding rectangle of all the given chunks, including any chunks lying between
     * them.
     */
    @Override
    public Object captureArea(long[] chunks) {
        int[] b = box(chunks);
        return InPlaceRegeneration1_21_5.capture(level, b[0], b[1], b[2], b[3]);
    }

    /**
     * captured is cast to a raw Map, so it must be a Map. The result holds one scratch chunk for
     * each requested key only, not for the whole rectangle.
     */
    @Override
    public Map<Long, Object> prepareArea(long[] chunks, Object captured) {
        int[] b = box(chunks);
        InPlaceRegeneration1_21_5.Scratch scratch =
                InPlaceRegeneration1_21_5.prepare(level, b[0], b[1], b[2], b[3], 1, (Map) captured);
        Map<Long, Object> prepared = new HashMap<>();
        for (long key : chunks) {
            prepared.put(key, scratch.chunk(IFeatureScanner.x(key), IFeatureScanner.z(key)));
        }
        return prepared;
    }

    /**
     * Returns {minX, minZ, maxX, maxZ} over IFeatureScanner.x and z of all keys. With no keys, the
     * mins stay Integer.MAX_VALUE and the maxes Integer.MIN_VALUE.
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
