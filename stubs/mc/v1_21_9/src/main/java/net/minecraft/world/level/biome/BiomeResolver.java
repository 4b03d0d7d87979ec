// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Mojang's name: the scanner does not name it), over the toy world model.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public interface BiomeResolver {
    Holder<BiomeBase> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler);
}
