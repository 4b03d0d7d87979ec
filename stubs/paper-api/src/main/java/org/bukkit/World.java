// Stand-in for the Paper API's org.bukkit.World: only the members the plug-in and the stand-in server call.
package org.bukkit;

import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.Plugin;

import java.util.concurrent.CompletableFuture;

public interface World {
    enum Environment { NORMAL, NETHER, THE_END }

    String getName();

    Environment getEnvironment();

    ChunkGenerator getGenerator();

    BiomeProvider getBiomeProvider();

    CompletableFuture<Chunk> getChunkAtAsync(int x, int z, boolean generate, boolean urgent);

    boolean isChunkLoaded(int x, int z);

    Chunk getChunkAt(int x, int z);

    boolean addPluginChunkTicket(int x, int z, Plugin plugin);

    boolean removePluginChunkTicket(int x, int z, Plugin plugin);

    boolean regenerateChunk(int x, int z);
}
