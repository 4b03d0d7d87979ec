// Stand-in for Minecraft's internal class of this name (version group 1.17-1.18), over the toy world model.
package net.minecraft.world.level.biome;

import standin.world.ToyRegistry;

public final class Biome {
    private static final Biome[] BY_ID = new Biome[ToyRegistry.BIOMES.size()];

    static {
        for (int i = 0; i < BY_ID.length; i++) BY_ID[i] = new Biome();
    }

    private Biome() {
    }

    /** Stand-in: the one facade of a toy biome id. */
    public static Biome byId(int id) {
        return BY_ID[id];
    }
}
