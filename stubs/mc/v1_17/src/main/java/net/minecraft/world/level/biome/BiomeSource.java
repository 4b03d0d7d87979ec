// Stand-in for Minecraft's internal class of this name (version group 1.17-1.18), over the toy world model.
package net.minecraft.world.level.biome;

import standin.world.ToyGenerator;

public final class BiomeSource {
    private final ToyGenerator generator;

    public BiomeSource(ToyGenerator generator) {
        this.generator = generator;
    }

    /** 1.17 form: the climate comes from the generator itself. */
    public Biome getNoiseBiome(int quartX, int quartY, int quartZ) {
        return Biome.byId(generator.biome(generator.climate(quartX, quartY, quartZ), false));
    }

    /** 1.18 form: the climate comes from the sampler. */
    public Biome getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return Biome.byId(generator.biome(sampler.sample(quartX, quartY, quartZ).climate, false));
    }
}
