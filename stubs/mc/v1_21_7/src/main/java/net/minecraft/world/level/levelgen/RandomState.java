// Stand-in for Minecraft's internal class of this name (version group 1.21.7, Spigot's names), over the toy world model.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;
import standin.world.ToyGenerator;

public final class RandomState {
    private final Climate.Sampler sampler;

    public RandomState(ToyGenerator toy) {
        this.sampler = new Climate.Sampler(toy);
    }

    /** The climate sampler. */
    public Climate.Sampler b() {
        return sampler;
    }
}
