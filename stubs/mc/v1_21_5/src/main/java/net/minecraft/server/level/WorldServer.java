// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.server.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.Chunk;
import standin.world.ToyChunk;
import standin.world.ToyLevel;

/** A dimension of the server, over one toy level. */
public final class WorldServer extends Level {
    private final ToyLevel toy;
    private final ServerChunkCache chunkSource;
    private final WorldBorder border;
    private final StructureManager structureManager = new StructureManager();
    private final ResourceKey<Level> dimension;

    public WorldServer(ToyLevel toy) {
        this.toy = toy;
        this.chunkSource = new ServerChunkCache(toy);
        this.border = new WorldBorder(toy);
        this.dimension = new ResourceKey<>(MinecraftKey.c("minecraft:dimension"),
                MinecraftKey.c(toy.nether ? "minecraft:the_nether" : "minecraft:overworld"));
    }

    /** The live chunk, null when it is not loaded. */
    public Chunk getChunkIfLoaded(int x, int z) {
        // Each call wraps the toy chunk in a new Chunk, so two calls never return the same object,
        // unlike Minecraft, which returns the loaded chunk itself.
        ToyChunk chunk = toy.chunkIfLoaded(x, z);
        return chunk == null ? null : new Chunk(chunk);
    }

    /** The registry access. */
    public RegistryAccess J_() {
        return RegistryAccess.INSTANCE;
    }

    /** The chunk source. */
    public ServerChunkCache m() {
        return chunkSource;
    }

    @Override
    public int K_() {
        return toy.minY;
    }

    @Override
    public int L_() {
        return toy.height;
    }

    /** The world border. */
    public WorldBorder E_() {
        return border;
    }

    /** The server. */
    public MinecraftServer p() {
        return MinecraftServer.getServer();
    }

    /** The structure manager. */
    public StructureManager b() {
        return structureManager;
    }

    /** The dimension key. */
    public ResourceKey<Level> aj() {
        return dimension;
    }
}
