// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Spigot's names), over the toy world model.
package net.minecraft.server.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.Chunk;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import standin.world.ToyChunk;
import standin.world.ToyLevel;

public final class WorldServer implements LevelHeightAccessor {
    private final ToyLevel level;
    private final ServerChunkCache chunkSource;
    private final WorldBorder border;
    private final StructureManager structureManager = new StructureManager();
    private final PalettedContainerFactory containerFactory = new PalettedContainerFactory();
    private final ResourceKey<WorldServer> dimension;

    public WorldServer(ToyLevel level) {
        this.level = level;
        this.chunkSource = new ServerChunkCache(level);
        this.border = new WorldBorder(level);
        // Only the overworld or the nether here; Minecraft also has the end.
        this.dimension = ResourceKey.create(Registries.DIMENSION,
                MinecraftKey.c(level.nether ? "the_nether" : "overworld"));
    }

    /** The registries. */
    public RegistryAccess L_() {
        return RegistryAccess.INSTANCE;
    }

    /** The chunk source. */
    public ServerChunkCache n() {
        return chunkSource;
    }

    @Override
    public int M_() {
        return level.minY;
    }

    @Override
    public int N_() {
        return level.height;
    }

    /** The world border. */
    public WorldBorder u() {
        return border;
    }

    /** The server. */
    public MinecraftServer q() {
        return MinecraftServer.getServer();
    }

    /** The structure manager. */
    public StructureManager b() {
        return structureManager;
    }

    /** The factory of the section containers that chunks of this level use. */
    public PalettedContainerFactory ao() {
        return containerFactory;
    }

    /** The dimension's key. */
    public ResourceKey<WorldServer> al() {
        return dimension;
    }

    public Chunk getChunkIfLoaded(int x, int z) {
        ToyChunk chunk = level.chunkIfLoaded(x, z);
        // Each call wraps the toy chunk in a new Chunk, where Minecraft hands back the loaded
        // chunk object itself.
        return chunk == null ? null : new Chunk(chunk);
    }
}
