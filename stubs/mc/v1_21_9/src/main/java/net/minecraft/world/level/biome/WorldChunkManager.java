// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Spigot's names), over the toy world model.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import standin.world.ToyGenerator;

public final class WorldChunkManager implements BiomeResolver {
    private final ToyGenerator generator;

    public WorldChunkManager(ToyGenerator generator) {
        this.generator = generator;
    }

    @Override
    public Holder<BiomeBase> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return BiomeBase.holder(generator.biome(sampler.sample(quartX, quartY, quartZ).toy(), false));
    }
}
