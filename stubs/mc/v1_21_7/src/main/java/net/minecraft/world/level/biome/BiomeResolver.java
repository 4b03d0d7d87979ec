// Stand-in for Minecraft's internal class of this name (version group 1.21.7, Spigot's names), over the toy world model.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public interface BiomeResolver {
    /** The biome at absolute quart coordinates. */
    Holder<BiomeBase> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler);
}
