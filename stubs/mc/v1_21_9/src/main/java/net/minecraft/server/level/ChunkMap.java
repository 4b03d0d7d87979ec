// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Mojang's name: the scanner does not name it), over the toy world model.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.world.level.chunk.ChunkAccess;
import standin.world.ToyLevel;

public final class ChunkMap {
    private final ToyLevel level;

    public ChunkMap(ToyLevel level) {
        this.level = level;
    }

    public void resendBiomesForChunks(List<? extends ChunkAccess> chunks) {
        // Only counts; Minecraft resends the biomes to watching players.
        level.resends.addAndGet(chunks.size());
    }
}
