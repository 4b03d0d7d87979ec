// Stand-in for Minecraft's internal class of this name (version group 1.17-1.18), over the toy world model.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Registry;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.blending.BlendingData;
import standin.world.ToyChunk;

public final class ProtoChunk extends ChunkAccess {
    /** 1.17 form. */
    public ProtoChunk(ChunkPos pos, UpgradeData upgrade, LevelHeightAccessor heights) {
        super(new ToyChunk(pos.x, pos.z, heights.getMinBuildHeight(), heights.getHeight(), false));
    }

    /** 1.18 form. */
    public ProtoChunk(ChunkPos pos, UpgradeData upgrade, LevelHeightAccessor heights, Registry<Biome> biomes,
                      BlendingData blending) {
        // Drops the biome registry, which Minecraft's 1.18 chunk uses to build its biome sections.
        this(pos, upgrade, heights);
    }
}
