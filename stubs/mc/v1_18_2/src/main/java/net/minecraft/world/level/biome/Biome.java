// Stand-in for Minecraft's internal class of this name (version group 1.18.2), over the toy world model.
package net.minecraft.world.level.biome;

import java.util.List;

import standin.world.ToyRegistry;

/** One object per toy biome id, so every path hands out the same instance. */
public final class Biome {
    private static final List<Biome> BIOMES = ToyRegistry.BIOMES.stream().map(Biome::new).toList();

    private final String id;

    private Biome(String id) {
        this.id = id;
    }

    public static Biome byId(int id) {
        return BIOMES.get(id);
    }

    @Override
    public String toString() {
        return id;
    }
}
