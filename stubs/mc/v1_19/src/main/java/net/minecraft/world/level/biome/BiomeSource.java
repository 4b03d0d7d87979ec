// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class BiomeSource {
    public abstract Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler);

    /** A resolver bound to the random state's sampler; the sampler passed to it is not used. */
    public BiomeResolver createUncachedResolver(RandomState randomState) {
        Climate.Sampler sampler = randomState.sampler();
        return (x, y, z, ignored) -> getNoiseBiome(x, y, z, sampler);
    }
}
