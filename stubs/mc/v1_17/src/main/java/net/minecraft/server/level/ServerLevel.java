// Stand-in for Minecraft's internal class of this name (version group 1.17-1.18), over the toy world model.
package net.minecraft.server.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureFeatureManager;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureManager;
import standin.world.ToyChunk;
import standin.world.ToyLevel;

public final class ServerLevel implements LevelHeightAccessor {
    private final ToyLevel toy;
    private final ServerChunkCache chunkSource;
    private final RegistryAccess registries = new RegistryAccess();
    private final WorldBorder border;
    private final StructureFeatureManager structureFeatures = new StructureFeatureManager();
    private final StructureManager structures = new StructureManager();

    public ServerLevel(ToyLevel toy) {
        this.toy = toy;
        this.chunkSource = new ServerChunkCache(toy);
        this.border = new WorldBorder(toy);
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public long getSeed() {
        return toy.seed();
    }

    public RegistryAccess registryAccess() {
        return registries;
    }

    @Override
    public int getMinBuildHeight() {
        return toy.minY;
    }

    @Override
    public int getHeight() {
        return toy.height;
    }

    public WorldBorder getWorldBorder() {
        return border;
    }

    public MinecraftServer getServer() {
        return MinecraftServer.getServer();
    }

    public StructureFeatureManager structureFeatureManager() {
        return structureFeatures;
    }

    public StructureManager getStructureManager() {
        return structures;
    }

    public LevelChunk getChunkIfLoaded(int x, int z) {
        ToyChunk chunk = toy.chunkIfLoaded(x, z);
        // Each call wraps the toy chunk in a new LevelChunk, so two calls for one loaded chunk
        // give distinct objects, while the server returns its loaded chunk object itself.
        return chunk == null ? null : new LevelChunk(chunk);
    }
}
