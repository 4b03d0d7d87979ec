// Stand-in for Minecraft's internal class of this name (version group 1.18.2), over the toy world model.
package net.minecraft.world.level.biome;

import standin.world.ToyGenerator;

public final class Climate {
    private Climate() {
    }

    public record TargetPoint(ToyGenerator.Climate climate) {
    }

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
