// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.world.level.biome;

import standin.world.ToyGenerator;

public final class Climate {
    private Climate() {
    }

    /** A climate sample, the toy generator's. */
    public record TargetPoint(ToyGenerator.Climate toy) {
    }

    /** Samples the toy generator's climate at quart coordinates. */
    public static final class Sampler {
        private final ToyGenerator generator;

        public Sampler(ToyGenerator generator) {
            this.generator = generator;
        }

        public TargetPoint sample(int quartX, int quartY, int quartZ) {
            return new TargetPoint(generator.climate(quartX, quartY, quartZ));
        }
    }
}
