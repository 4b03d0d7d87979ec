// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Spigot's names), over the toy world model.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkCoordIntPair;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.blending.BlendingData;
import standin.world.ToyChunk;

/** A chunk being generated, not part of any level: backed by a fresh toy chunk of the current generator. */
public final class ProtoChunk extends ChunkAccess {
    public ProtoChunk(ChunkCoordIntPair pos, ChunkConverter upgrade, LevelHeightAccessor heights,
                      PalettedContainerFactory containers, BlendingData blending) {
        // Ignores upgrade, containers and blending data, which Minecraft's proto chunks keep.
        super(new ToyChunk(pos.x, pos.z, heights.M_(), heights.N_(), false));
    }
}
