// Stand-in for Minecraft's internal class of this name (version group 1.21.7, Spigot's names), over the toy world model.
package net.minecraft.world.level.chunk;

import net.minecraft.core.IRegistry;
import net.minecraft.world.level.ChunkCoordIntPair;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeBase;
import net.minecraft.world.level.levelgen.blending.BlendingData;
import standin.world.ToyChunk;

/** A chunk being generated, not part of the world. */
public final class ProtoChunk extends ChunkAccess {
    public ProtoChunk(ChunkCoordIntPair pos, ChunkConverter upgrade, LevelHeightAccessor height,
                      IRegistry<BiomeBase> biomes, BlendingData blending) {
        // Upgrade data, biome registry and blending data are dropped here, unlike Minecraft, which
        // keeps them.
        super(new ToyChunk(pos.x, pos.z, height.L_(), height.M_(), false));
    }
}
