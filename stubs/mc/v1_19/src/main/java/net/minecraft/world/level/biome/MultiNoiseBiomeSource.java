// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import standin.world.ToyGenerator;

/** Picks the biome from the climate at a position, as the toy generator does. */
public final class MultiNoiseBiomeSource extends BiomeSource {
    private final ToyGenerator toy;

    public MultiNoiseBiomeSource(ToyGenerator toy) {
        this.toy = toy;
    }

    public Holder<Biome> getNoiseBiome(Climate.TargetPoint point) {
        return RegistryAccess.BIOMES.holder(toy.biome(point.toy(), false));
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return getNoiseBiome(sampler.sample(quartX, quartY, quartZ));
    }
}
