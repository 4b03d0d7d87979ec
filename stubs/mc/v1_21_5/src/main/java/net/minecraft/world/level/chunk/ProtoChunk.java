// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.world.level.chunk;

import net.minecraft.core.IRegistry;
import net.minecraft.world.level.ChunkCoordIntPair;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeBase;
import net.minecraft.world.level.levelgen.blending.BlendingData;
import standin.world.ToyChunk;

/** A chunk being generated, backed by a fresh toy chunk that is not part of any level. */
public final class ProtoChunk extends ChunkAccess {
    public ProtoChunk(ChunkCoordIntPair pos, ChunkConverter upgrade, LevelHeightAccessor height,
                      IRegistry<BiomeBase> biomes, BlendingData blending) {
        // Ignores the upgrade data, biome registry and blending data, which Minecraft's ProtoChunk
        // uses.
        super(new ToyChunk(pos.x, pos.z, height.K_(), height.L_(), false));
    }
}
