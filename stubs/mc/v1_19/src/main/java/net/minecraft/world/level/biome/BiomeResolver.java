// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public interface BiomeResolver {
    Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler);

    /** For resolvers that carry their own sampler. */
    default Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        return getNoiseBiome(quartX, quartY, quartZ, null);
    }
}
