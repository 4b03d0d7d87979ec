// Stand-in for Minecraft's internal class of this name (version group 1.17-1.18), over the toy world model.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.biome.Biome;
import standin.world.ToyChunk;

public final class ChunkBiomeContainer {
    private final ToyChunk toy;

    ChunkBiomeContainer(ToyChunk toy) {
        this.toy = toy;
    }

    public Biome getNoiseBiome(int quartX, int quartY, int quartZ) {
        return Biome.byId(toy.biome(quartX, quartY, quartZ));
    }
}
