/*
 * Turns biome and structure name patterns into one numbered target list, then reports which
 * targets each chunk holds as a long bitmask in which bit n stands for targets index n. The
 * constructor does all the resolving and also caches the generator pieces, the structure sets
 * worth testing and a clamped chunk rectangle. scanColumn then works out hits for chunks without
 * loading them: biomes come from noise sampling and structures from starts generated into a
 * scratch proto chunk, and both are pushed to a HitSink. presentTargets answers the same question
 * from a chunk that is already loaded. captureArea and prepareArea pass the rectangle around a set
 * of chunk keys to InPlaceRegeneration1_21_7.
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
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/**
 * Batched NMS biome + structure discovery for 1.21.7.
 * Structure starts come from the structure state and biome reads from the
 * biome source's noise sampler.
 *
 * Targets are one flat indexed list (biomes first, then structures); matching
 * masks are "long-packed" bitmasks over that list (64-bit), so up to 64 targets.
 */
final class FeatureScanner1_21_7 implements IFeatureScanner {

    /**
     * Pairs a placement with its set's key. The key is null when the holder's Optional is empty,
     * and it is passed as it stands to isStructureChunk.
     */
    private record Placement(StructurePlacement placement, ResourceKey<StructureSet> key) {
    }

    private final WorldServer level;
    private final List<String> targets = new ArrayList<>();
    private final List<String> unmatched = new ArrayList<>();
    /**
     * Identity maps compare keys by reference, so a lookup only hits when it gets the very
     * instance that resolve stored.
     */
    private final Map<BiomeBase, Integer> biomeIdx = new IdentityHashMap<>();
    private final Map<Structure, Integer> structIdx = new IdentityHashMap<>();
    /**
     * One entry per kept structure set. An empty list makes scanColumn skip all structure work.
     */
    private final List<Placement> placements = new ArrayList<>();
    private final ChunkGeneratorStructureState structureState;
    private final WorldChunkManager biomeSource;
    private final Climate.Sampler sampler;
    private final int minQuartY;
    private final int maxQuartY;
    private final int[] border; // allowed chunk rect {x1, z1, x2, z2}

    FeatureScanner1_21_7(WorldServer level, List<String> biomePatterns, List<String> structurePatterns) {
        this.level = level;
        IRegistry<BiomeBase> biomeReg = level.K_().f(Registries.aK);
        IRegistry<Structure> structReg = level.K_().f(Registries.bj);
        resolve(biomePatterns, biomeReg, Registries.aK, "biome", biomeIdx);
        resolve(structurePatterns, structReg, Registries.bj, "structure", structIdx);

        // only keep structure sets that can actually place a matched structure
        this.structureState = level.n().h();
        // This has to run after both resolve calls, because it keeps a set only when structIdx
        // already holds one of its entries. A matched structure past the target cap has no
        // structIdx entry, so a set holding only such structures is not kept.
        for (Holder<StructureSet> setHolder : structureState.a()) {
            StructureSet set = setHolder.a();
            for (StructureSet.a entry : set.a()) {
                if (structIdx.containsKey(entry.a().a())) {
                    placements.add(new Placement(set.b(), setHolder.e().orElse(null)));
                    // Stopping at the first indexed entry adds each set at most once, however many
                    // of its structures match.
                    break;
                }
            }
        }

        this.biomeSource = level.n().g().d();
        this.sampler = level.n().i().b();
        this.minQuartY = QuartPos.a(level.L_());
        this.maxQuartY = QuartPos.a(level.L_() + level.M_() - 1);

        WorldBorder worldBorder = level.F_();
        int cap = level.q().aw();
        // The low edges take the larger of the border value and -cap, and the high edges take the
        // smaller of the border value and cap. So the rectangle never passes ±cap. Math.ceil(x) -
        // 1 gives the last whole value below an edge: 100.0 gives 99 and 100.5 gives 100.
        this.border = new int[]{
                SectionPosition.a(MathHelper.a(Math.max(worldBorder.e(), -cap))),
                SectionPosition.a(MathHelper.a(Math.max(worldBorder.f(), -cap))),
                SectionPosition.a((int) Math.ceil(Math.min(worldBorder.g(), cap)) - 1),
                SectionPosition.a((int) Math.ceil(Math.min(worldBorder.h(), cap)) - 1)
        };
    }

    private <T> void resolve(List<String> patterns, IRegistry<T> reg, ResourceKey<? extends IRegistry<T>> key,
                             String label, Map<T, Integer> into) {
        for (String raw : patterns) {
            // A null or blank pattern is skipped outright and never reported as unmatched.
            // Lowercasing makes "Plains" and "plains" the same.
            String normalized = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
            if (normalized.isEmpty()) continue;
            boolean isTag = normalized.startsWith("#");
            String body = isTag ? normalized.substring(1) : normalized;
            // A pattern with no namespace gets "minecraft:", so "plains" becomes
            // "minecraft:plains" and "#is_ocean" becomes tag "minecraft:is_ocean".
            if (!body.contains(":")) body = "minecraft:" + body;

            boolean matched = false;
            if (isTag) {
                MinecraftKey tagKey = MinecraftKey.c(body);
                // If the tag key comes back null, nothing is added and the pattern ends up in
                // unmatched.
                if (tagKey != null) {
                    for (Holder<T> h : reg.c(TagKey.a(key, tagKey))) {
                        matched |= add(label, reg.b(h.a()), h.a(), into);
                    }
                }
            } else {
                // Quoting the whole body and closing and reopening the quote around each "*"
                // leaves "*" as the only wildcard. matches() needs the full id, so
                // "minecraft:*desert*" matches "minecraft:desert_pyramid", while a plain "desert"
                // matches only "minecraft:desert".
                Pattern regex = Pattern.compile(("\\Q" + body + "\\E").replace("*", "\\E.*\\Q"));
                for (var e : reg.k()) {
                    if (regex.matcher(e.getKey().a().toString()).matches()) {
                        matched |= add(label, e.getKey().a(), e.getValue(), into);
                    }
                }
            }
            if (!matched) {
                // The pattern is stored exactly as the caller wrote it, before trimming and
                // lowercasing, so callers can show it back unchanged.
                unmatched.add(raw);
            }
        }
    }

    /**
     * Returns true for an already indexed value, so overlapping patterns share one target and one
     * bit and all count as matched.
     */
    private <T> boolean add(String label, Object id, T value, Map<T, Integer> into) {
        if (id == null) return false;
        // The label prefix keeps the registries apart. A biome and a structure with the same id
        // become two separate targets, "biome:…" and "structure:…".
        if (into.containsKey(value) || targets.contains(label + ":" + id)) return true;
        targets.add(label + ":" + id);
        // The new entry's list index is its bit. For example, the third target added gets bit 2,
        // so its mask value is 4.
        int bit = targets.size() - 1;
        // The cap keeps every stored index below 64, so 1L << bit never wraps round onto a low
        // bit.
        if (bit < MAX_TARGETS) {
            into.put(value, bit);
        }
        // targets past the 64th are listed but get no bit in the masks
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
        // A copy is returned, so callers cannot change the stored rectangle.
        return border.clone();
    }

    @Override
    public void scanColumn(int cx, int zStart, int zEnd, HitSink sink) {
        // zStart and zEnd are both inclusive. A chunk can get one biome call with all its biome
        // bits together, and then further calls from structure hits.
        for (int cz = zStart; cz <= zEnd; cz++) {
            if (!biomeIdx.isEmpty()) {
                long biomeMask = biomeTargets(cx, cz);
                if (biomeMask != 0) {
                    sink.accept(cx, cz, biomeMask);
                }
            }
            // The placement test comes first, so a proto chunk is built and starts are generated
            // only for chunks that some kept set could place in.
            if (!placements.isEmpty() && isStructureChunk(cx, cz)) {
                structureTargets(cx, cz, sink);
            }
        }
    }

    private long biomeTargets(int cx, int cz) {
        int x0 = QuartPos.d(cx);
        int z0 = QuartPos.d(cz);
        long mask = 0;
        // 2x2 quart grid per chunk, sampled at every 4th quart-y level
        for (int qx : new int[]{0, 2}) {
            for (int qz : new int[]{0, 2}) {
                // qy moves in steps of 4 from minQuartY up to maxQuartY inclusive. For example,
                // with -16 and 79 it takes -16, -12 … 76, which is 24 levels, so 96 lookups per
                // chunk over the four columns.
                for (int qy = minQuartY; qy <= maxQuartY; qy += 4) {
                    Integer idx = biomeIdx.get(biomeSource.getNoiseBiome(x0 + qx, qy, z0 + qz, sampler).a());
                    if (idx != null) {
                        mask |= 1L << idx;
                    }
                }
            }
        }
        return mask;
    }

    private boolean isStructureChunk(int cx, int cz) {
        for (var pl : placements) {
            if (pl.placement().isStructureChunk(structureState, cx, cz, pl.key())) {
                return true;
            }
        }
        return false;
    }

    private void structureTargets(int cx, int cz, HitSink sink) {
        // generate structure starts into a throwaway proto chunk and mark every
        // chunk covered by a matched start's bounding box
        ProtoChunk proto = new ProtoChunk(new ChunkCoordIntPair(cx, cz), ChunkConverter.a, this.level,
                this.level.K_().f(Registries.aK), null);
        this.level.n().g().a(this.level.K_(), this.structureState, this.level.b(), proto,
                this.level.q().aY(), this.level.aj());
        for (var entry : proto.g().entrySet()) {
            Integer idx = structIdx.get(entry.getKey());
            // Only starts whose structure has a bit go on, and only when the start's b() check
            // passes.
            if (idx == null || !entry.getValue().b()) continue;
            StructureBoundingBox bb = entry.getValue().a();
            for (int rx = SectionPosition.a(bb.h()); rx <= SectionPosition.a(bb.k()); rx++) {
                for (int rz = SectionPosition.a(bb.j()); rz <= SectionPosition.a(bb.m()); rz++) {
                    // Each covered chunk gets its own call carrying this one structure's bit.
                    // Those chunks can lie outside the scanned column, and a chunk covered by two
                    // matched starts is reported twice.
                    sink.accept(rx, rz, 1L << idx);
                }
            }
        }
    }

    // ---- in-memory read of already-loaded chunks ----

    @Override
    public Long presentTargets(int cx, int cz) {
        // null means the chunk is not loaded, and 0 means it is loaded but holds no target.
        // Callers have to tell these two apart.
        Chunk chunk = level.getChunkIfLoaded(cx, cz);
        if (chunk == null) {
            return null;
        }
        long mask = 0;
        // The keys of both maps go through structureBit, so a structure found in either one sets
        // its bit.
        for (Structure s : chunk.g().keySet()) {
            mask |= structureBit(s);
        }
        for (Structure s : chunk.h().keySet()) {
            mask |= structureBit(s);
        }
        if (!biomeIdx.isEmpty()) {
            int x0 = QuartPos.d(cx);
            int z0 = QuartPos.d(cz);
            for (int qx : new int[]{0, 2}) {
                for (int qz : new int[]{0, 2}) {
                    for (int qy = minQuartY; qy <= maxQuartY; qy += 4) {
                        // This uses the same grid as biomeTargets, but it reads the loaded chunk's
                        // own stored biomes instead of sampling noise.
                        Integer idx = biomeIdx.get(chunk.getNoiseBiome(x0 + qx, qy, z0 + qz).a());
                        if (idx != null) {
                            mask |= 1L << idx;
                        }
                    }
                }
            }
        }
        return mask;
    }

    private long structureBit(Structure s) {
        Integer idx = structIdx.get(s);
        // Structures without an index, including matched ones past the cap, add nothing to the
        // mask.
        return idx == null ? 0 : (1L << idx);
    }

    // ---- in-memory area capture + scratch regeneration ----

    @Override
    public boolean supportsAreaPreparation() {
        return true;
    }

    @Override
    public Object captureArea(long[] chunks) {
        int[] area = box(chunks);
        // Only the bounding rectangle of the keys is passed on, so chunks inside it that are not
        // listed are captured too.
        return InPlaceRegeneration1_21_7.capture(level, area[0], area[1], area[2], area[3]);
    }

    @Override
    public Map<Long, Object> prepareArea(long[] chunks, Object captured) {
        int[] area = box(chunks);
        // captured goes through a raw Map cast, so anything other than a Map throws
        // ClassCastException here.
        var scratch = InPlaceRegeneration1_21_7.prepare(level, area[0], area[1], area[2], area[3], 1,
                (Map) captured);
        Map<Long, Object> out = new HashMap<>();
        for (long key : chunks) {
            // Only the listed keys appear in the result. A key given twice yields one entry.
            out.put(key, scratch.chunk(IFeatureScanner.x(key), IFeatureScanner.z(key)));
        }
        return out;
    }

    private static int[] box(long[] chunks) {
        int minX = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        // The bounds are the smallest and largest IFeatureScanner.x and IFeatureScanner.z results
        // over all keys, returned as {minX, minZ, maxX, maxZ} to match the order capture and
        // prepare take.
        for (long key : chunks) {
            int x = IFeatureScanner.x(key);
            int z = IFeatureScanner.z(key);
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minZ = Math.min(minZ, z);
            maxZ = Math.max(maxZ, z);
        }
        return new int[]{minX, minZ, maxX, maxZ};
    }
}
