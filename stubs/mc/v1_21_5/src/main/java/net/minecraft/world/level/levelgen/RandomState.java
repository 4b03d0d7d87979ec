// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;
import standin.world.ToyGenerator;

public final class RandomState {
    private final Climate.Sampler sampler;

    public RandomState(ToyGenerator generator) {
        this.sampler = new Climate.Sampler(generator);
    }

    /** The climate sampler. */
    public Climate.Sampler b() {
        return sampler;
    }
}
