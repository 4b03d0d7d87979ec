// Stand-in for Minecraft's internal class of this name (version group 1.21.7, Spigot's names), over the toy world model.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import standin.world.ToyGenerator;

public final class WorldGenRegion implements WorldGenLevel {
    private final Map<Long, ChunkAccess> chunks = new HashMap<>();

    /** A region over the given chunks of the level, which need not be part of it. */
    public WorldGenRegion(WorldServer level, List<ChunkAccess> chunks) {
        for (ChunkAccess chunk : chunks) {
            this.chunks.put(ToyGenerator.key(chunk.getPos().x, chunk.getPos().z), chunk);
        }
    }

    @Override
    public ChunkAccess getChunk(int x, int z) {
        // A chunk outside the region gives null here; Minecraft's region throws when asked for a
        // chunk it does not hold.
        return chunks.get(ToyGenerator.key(x, z));
    }
}
