// Stand-in for Minecraft's internal class of this name (version group 1.18.2), over the toy world model.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import standin.world.ToyGenerator;

public class BiomeSource {
    private final ToyGenerator generator;

    public BiomeSource(ToyGenerator generator) {
        this.generator = generator;
    }

    /** The biome the current generator picks at these quart coordinates. */
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return Holder.direct(Biome.byId(generator.biome(sampler.sample(quartX, quartY, quartZ).climate(), false)));
    }
}
