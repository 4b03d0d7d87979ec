// Stand-in for Minecraft's internal class of this name (version group 1.21.7, Spigot's names), over the toy world model.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import standin.world.ToyGenerator;

/** The biome source. */
public final class WorldChunkManager implements BiomeResolver {
    private final ToyGenerator toy;

    public WorldChunkManager(ToyGenerator toy) {
        this.toy = toy;
    }

    @Override
    public Holder<BiomeBase> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        return BiomeBase.of(toy.biome(sampler.sample(x, y, z).climate(), false)).holder;
    }
}
