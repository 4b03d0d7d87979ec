// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import standin.world.ToyGenerator;

/** The biome source: the fresh toy generator's biome for the sampled climate. */
public final class WorldChunkManager implements BiomeResolver {
    private final ToyGenerator generator;

    public WorldChunkManager(ToyGenerator generator) {
        this.generator = generator;
    }

    @Override
    public Holder<BiomeBase> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return BiomeBase.byId(generator.biome(sampler.sample(quartX, quartY, quartZ).toy(), false)).holder();
    }
}
