/*
 * Regenerates a chunk by calling World.regenerateChunk and then runs postTask on the same thread,
 * so the caller's release happens before regenerateChunk returns. applyPrepared takes a separate
 * path: it hands a chunk prepared elsewhere to nmsWrapper and reports the outcome through
 * callbacks. The integration is always enabled, always loads, and counts as fatal.
 */
package engineer.skyouo.plugins.naturerevive.spigot.integration.engine;

import engineer.skyouo.plugins.naturerevive.spigot.NatureReviveComponentLogger;
import engineer.skyouo.plugins.naturerevive.spigot.NatureRevivePlugin;
import engineer.skyouo.plugins.naturerevive.spigot.integration.IDependency;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

/** The built-in engine: regenerates a chunk where it stands through the server. */
public final class InPlaceEngineIntegration implements IEngineIntegration {
    @Override
    public void regenerateChunk(Plugin plugin, Chunk chunk, Runnable postTask) {
        // If this throws, postTask is skipped; ChunkRegeneration's catch then releases the ticket
        // and any entry it claimed.
        chunk.getWorld().regenerateChunk(chunk.getX(), chunk.getZ());
        postTask.run();
    }

    /**
     * Replaces a live chunk with one prepared by the version's code; resend sends it to players
     * again. Exactly one of onDone and onFailure runs.
     */
    public static void applyPrepared(Plugin plugin, World world, Chunk chunk, Object prepared, boolean resend,
                                     Runnable onDone, Runnable onFailure) {
        try {
            NatureRevivePlugin.nmsWrapper.applyPrepared(world, prepared, resend);
        } catch (Throwable ex) {
            NatureReviveComponentLogger.error("Could not apply the prepared chunk (%d, %d) in %s: %s",
                    chunk.getX(), chunk.getZ(), world.getName(), ex);
            onFailure.run();
            return;
        }
        // onDone runs outside the try, so an exception thrown by onDone is never turned into a
        // call to onFailure.
        onDone.run();
    }

    @Override
    public String getEngineName() {
        return "in-place";
    }

    @Override
    public String getPluginName() {
        return "NatureRevive";
    }

    @Override
    public IDependency.Type getType() {
        return IDependency.Type.ENGINE;
    }

    @Override
    public boolean load() {
        return true;
    }

    @Override
    public boolean shouldExitOnFatal() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
