// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Registry;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import standin.world.ToyChunk;

/** A chunk being generated, not part of the level; the blending data argument is not used. */
public final class ProtoChunk extends ChunkAccess {
    public ProtoChunk(ChunkPos pos, UpgradeData upgradeData, ServerLevel level, Registry<Biome> biomes, Object blendingData) {
        // The upgrade data and biome registry are dropped here, though Minecraft's proto chunk
        // keeps its upgrade data.
        super(new ToyChunk(pos.x, pos.z, level.toy.minY, level.toy.height, false));
    }

    public ProtoChunk(ChunkPos pos, UpgradeData upgradeData, ServerLevel level, PalettedContainerFactory containers,
                      Object blendingData) {
        super(new ToyChunk(pos.x, pos.z, level.toy.minY, level.toy.height, false));
    }
}
