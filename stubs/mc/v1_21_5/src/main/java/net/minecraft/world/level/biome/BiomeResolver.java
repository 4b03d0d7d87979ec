// Stand-in for Minecraft's internal interface of this name (version group 1.21.5), over the toy world model.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public interface BiomeResolver {
    Holder<BiomeBase> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler);
}
