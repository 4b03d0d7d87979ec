/*
 * A regeneration engine must call postTask once the chunk is done, because ChunkRegeneration
 * releases the chunk's regenInFlight entry and plugin ticket only there; getEngineName appears in
 * its error messages.
 */
package engineer.skyouo.plugins.naturerevive.spigot.integration.engine;

import engineer.skyouo.plugins.naturerevive.spigot.integration.IDependency;

import org.bukkit.Chunk;
import org.bukkit.plugin.Plugin;

/** Regenerates chunks; postTask runs once the chunk is done. */
public interface IEngineIntegration extends IDependency {
    void regenerateChunk(Plugin plugin, Chunk chunk, Runnable postTask);

    String getEngineName();
}
