// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkAccess;
import standin.world.ToyLevel;

import java.util.List;

public final class ChunkMap {
    private final ToyLevel level;

    public ChunkMap(ToyLevel level) {
        this.level = level;
    }

    /** Counts one resend per chunk in the toy level. */
    public void resendBiomesForChunks(List<? extends ChunkAccess> chunks) {
        // Sends nothing; Minecraft's sends biome packets to the players watching these chunks.
        level.resends.addAndGet(chunks.size());
    }
}
