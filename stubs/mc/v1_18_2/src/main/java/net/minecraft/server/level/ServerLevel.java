// Stand-in for Minecraft's internal class of this name (version group 1.18.2), over the toy world model.
package net.minecraft.server.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureFeatureManager;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureManager;
import standin.world.ToyChunk;
import standin.world.ToyLevel;

public class ServerLevel implements LevelHeightAccessor {
    private final ToyLevel level;
    private final ServerChunkCache chunkSource;
    private final WorldBorder worldBorder;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final StructureFeatureManager structureFeatureManager = new StructureFeatureManager();
    private final StructureManager structureManager = new StructureManager();

    public ServerLevel(ToyLevel level) {
        this.level = level;
        this.chunkSource = new ServerChunkCache(new ChunkGenerator(level.generator));
        this.worldBorder = new WorldBorder(level);
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public long getSeed() {
        return level.seed();
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    @Override
    public int getMinBuildHeight() {
        return level.minY;
    }

    @Override
    public int getHeight() {
        return level.height;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public MinecraftServer getServer() {
        return MinecraftServer.getServer();
    }

    public StructureFeatureManager structureFeatureManager() {
        return structureFeatureManager;
    }

    public StructureManager getStructureManager() {
        return structureManager;
    }

    /** The loaded chunk, or null when it is not loaded. */
    public LevelChunk getChunkIfLoaded(int x, int z) {
        ToyChunk chunk = level.chunkIfLoaded(x, z);
        // Each call wraps the toy chunk in a new LevelChunk, so two calls for one loaded chunk
        // give distinct objects, while the server returns its loaded chunk object itself.
        return chunk == null ? null : new LevelChunk(chunk);
    }
}
