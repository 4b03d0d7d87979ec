// Stand-in for Minecraft's internal class of this name (version group 1.21.7, Spigot's names), over the toy world model.
package net.minecraft.world.level.biome;

import standin.world.ToyGenerator;

public final class Climate {
    private Climate() {
    }

    /** A climate sample. */
    public record TargetPoint(ToyGenerator.Climate climate) {
    }

    /** Samples the climate at quart coordinates. */
    public static final class Sampler {
        private final ToyGenerator toy;

        public Sampler(ToyGenerator toy) {
            this.toy = toy;
        }

        public TargetPoint sample(int x, int y, int z) {
            return new TargetPoint(toy.climate(x, y, z));
        }
    }
}
