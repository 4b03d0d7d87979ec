// Stand-in for Minecraft's internal class of this name (version group 1.18.2), over the toy world model.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Registry;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.blending.BlendingData;
import standin.world.ToyChunk;

/** A chunk being generated, not part of the world. */
public class ProtoChunk extends ChunkAccess {
    public ProtoChunk(ChunkPos pos, UpgradeData upgrade, LevelHeightAccessor height, Registry<Biome> biomes,
                      BlendingData blending) {
        // Upgrade data, biome registry and blending data are ignored here, unlike Minecraft.
        super(new ToyChunk(pos.x, pos.z, height.getMinBuildHeight(), height.getHeight(), false));
    }
}
