// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import standin.world.ToyGenerator;

public final class RandomState {
    private final Climate.Sampler sampler;

    public RandomState(ToyGenerator toy) {
        this.sampler = new Climate.Sampler(toy);
    }

    public Climate.Sampler sampler() {
        return sampler;
    }

    /** The toy climate keeps no caches, so every context gets the same sampler. */
    public Climate.Sampler createClimateSampler(SamplerContext context) {
        return sampler;
    }
}
