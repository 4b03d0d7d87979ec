// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.world.level.chunk.ChunkAccess;
import standin.world.ToyLevel;

public final class ChunkMap {
    private final ToyLevel toy;

    ChunkMap(ToyLevel toy) {
        this.toy = toy;
    }

    /** Sends the chunks' biomes to the players again: one resend per chunk. */
    public void resendBiomesForChunks(List<? extends ChunkAccess> chunks) {
        // Only counts here; nothing is sent, unlike Minecraft's packets to tracking players.
        toy.resends.addAndGet(chunks.size());
    }
}
