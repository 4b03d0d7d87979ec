// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.server.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import standin.world.ToyChunk;
import standin.world.ToyLevel;

public final class ServerLevel extends Level {
    public final ToyLevel toy;
    private final ServerChunkCache chunkSource;
    private final WorldBorder worldBorder;
    private final StructureManager structureManager = new StructureManager();
    private final PalettedContainerFactory palettedContainerFactory = new PalettedContainerFactory();
    private final ResourceKey<Level> dimension;

    public ServerLevel(ToyLevel toy) {
        this.toy = toy;
        this.chunkSource = new ServerChunkCache(toy);
        this.worldBorder = new WorldBorder(toy);
        this.dimension = ResourceKey.create(Registries.DIMENSION,
                new ResourceLocation(toy.nether ? "minecraft:the_nether" : "minecraft:overworld"));
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public long getSeed() {
        return toy.seed();
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.INSTANCE;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public int getMinBuildHeight() {
        return toy.minY;
    }

    public int getMinY() {
        return toy.minY;
    }

    public int getHeight() {
        return toy.height;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public MinecraftServer getServer() {
        return MinecraftServer.getServer();
    }

    /** The loaded chunk, or null when it is not loaded. */
    public LevelChunk getChunkIfLoaded(int x, int z) {
        ToyChunk chunk = toy.chunkIfLoaded(x, z);
        // A new wrapper on every call, so two calls for one chunk give distinct objects, where the
        // real server hands out its one loaded chunk.
        return chunk == null ? null : new LevelChunk(chunk);
    }

    public PalettedContainerFactory palettedContainerFactory() {
        return palettedContainerFactory;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }
}
