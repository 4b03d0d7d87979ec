// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.world.level.biome;

import standin.world.ToyGenerator;

public final class Climate {
    private Climate() {
    }

    public record TargetPoint(long temperature, long humidity, long continentalness, long erosion, long depth,
                              long weirdness) {
        ToyGenerator.Climate toy() {
            return new ToyGenerator.Climate(temperature, humidity, continentalness, erosion, depth, weirdness);
        }
    }

    /**
     * Unlike Minecraft's Sampler, a record of density functions, this stub takes each climate
     * value from the toy generator.
     */
    public static final class Sampler {
        private final ToyGenerator toy;

        public Sampler(ToyGenerator toy) {
            this.toy = toy;
        }

        public TargetPoint sample(int quartX, int quartY, int quartZ) {
            ToyGenerator.Climate c = toy.climate(quartX, quartY, quartZ);
            return new TargetPoint(c.temperature(), c.humidity(), c.continentalness(), c.erosion(), c.depth(),
                    c.weirdness());
        }
    }
}
