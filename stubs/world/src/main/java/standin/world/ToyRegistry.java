/*
 * Holds tiny fixed tables with made-up numeric ids, and the biome tags list far fewer biomes than
 * Minecraft's tags of the same names.
 */
package standin.world;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in: the registries of the toy world (not Minecraft's data). Biomes and structures are
 * named by id; a structure set groups structures that share one spacing-grid placement. Ids in
 * {@link #NEW} did not exist when the legacy chunks around spawn were generated.
 */
public final class ToyRegistry {
    public static final List<String> BIOMES = List.of(
            "minecraft:plains", "minecraft:forest", "minecraft:desert", "minecraft:ocean",
            "minecraft:deep_ocean", "minecraft:cherry_grove", "minecraft:deep_dark",
            "minecraft:nether_wastes", "minecraft:crimson_forest");
    public static final int PLAINS = 0, FOREST = 1, DESERT = 2, OCEAN = 3, DEEP_OCEAN = 4,
            CHERRY_GROVE = 5, DEEP_DARK = 6, NETHER_WASTES = 7, CRIMSON_FOREST = 8;

    public static final Map<String, List<String>> BIOME_TAGS = Map.of(
            "minecraft:is_ocean", List.of("minecraft:ocean", "minecraft:deep_ocean"),
            "minecraft:is_forest", List.of("minecraft:forest", "minecraft:cherry_grove"),
            "minecraft:is_nether", List.of("minecraft:nether_wastes", "minecraft:crimson_forest"));

    /** A structure: its set, its size in chunks along each axis, the biomes it may start in and the height they are sampled at. */
    public record Structure(String id, String set, int size, int biomeY, List<Integer> biomes) {
    }

    /** A random-spread placement on a grid of {@code spacing} chunks, at least {@code separation} apart. */
    public record StructureSet(String id, int spacing, int separation, int salt, List<String> structures) {
    }

    /**
     * The fortress is the only structure of minecraft:nether_complexes here, whereas Minecraft's
     * set also weights in the bastion remnant.
     */
    public static final List<Structure> STRUCTURES = List.of(
            new Structure("minecraft:village_plains", "minecraft:villages", 3, 64, List.of(PLAINS, FOREST)),
            new Structure("minecraft:village_desert", "minecraft:villages", 3, 64, List.of(DESERT)),
            new Structure("minecraft:desert_pyramid", "minecraft:desert_pyramids", 1, 64, List.of(DESERT)),
            new Structure("minecraft:ocean_ruin", "minecraft:ocean_ruins", 1, 64, List.of(OCEAN, DEEP_OCEAN)),
            new Structure("minecraft:trail_ruins", "minecraft:trail_ruins", 2, 64,
                    List.of(PLAINS, FOREST, CHERRY_GROVE, DESERT)),
            new Structure("minecraft:ancient_city", "minecraft:ancient_cities", 5, -52, List.of(DEEP_DARK)),
            new Structure("minecraft:fortress", "minecraft:nether_complexes", 4, 64, List.of(NETHER_WASTES, CRIMSON_FOREST)));

    /**
     * Spacings and separations are much smaller than Minecraft's (its villages use 34 and 8).
     */
    public static final List<StructureSet> SETS = List.of(
            new StructureSet("minecraft:villages", 8, 3, 10387312, List.of("minecraft:village_plains", "minecraft:village_desert")),
            new StructureSet("minecraft:desert_pyramids", 6, 2, 14357617, List.of("minecraft:desert_pyramid")),
            new StructureSet("minecraft:ocean_ruins", 5, 2, 14357621, List.of("minecraft:ocean_ruin")),
            new StructureSet("minecraft:trail_ruins", 6, 2, 83469867, List.of("minecraft:trail_ruins")),
            new StructureSet("minecraft:ancient_cities", 8, 3, 20083232, List.of("minecraft:ancient_city")),
            new StructureSet("minecraft:nether_complexes", 7, 3, 30084232, List.of("minecraft:fortress")));

    public static final Map<String, List<String>> STRUCTURE_TAGS = Map.of(
            "minecraft:village", List.of("minecraft:village_plains", "minecraft:village_desert"),
            "minecraft:ruins", List.of("minecraft:ocean_ruin", "minecraft:trail_ruins"));

    /** Biomes and structures the legacy generator did not know. */
    public static final Set<String> NEW = Set.of("minecraft:cherry_grove", "minecraft:deep_dark",
            "minecraft:trail_ruins", "minecraft:ancient_city");

    /** Coarse blocks, one per column and section. */
    public static final List<String> BLOCKS = List.of("minecraft:air", "minecraft:stone", "minecraft:grass_block",
            "minecraft:sand", "minecraft:water", "minecraft:netherrack", "minecraft:cobblestone",
            "minecraft:oak_leaves", "minecraft:sculk");
    public static final byte AIR = 0, STONE = 1, GRASS = 2, SAND = 3, WATER = 4, NETHERRACK = 5,
            COBBLESTONE = 6, LEAVES = 7, SCULK = 8;

    private ToyRegistry() {
    }

    public static Structure structure(String id) {
        for (Structure structure : STRUCTURES) {
            if (structure.id().equals(id)) return structure;
        }
        return null;
    }

    public static StructureSet set(String id) {
        for (StructureSet set : SETS) {
            if (set.id().equals(id)) return set;
        }
        return null;
    }
}
