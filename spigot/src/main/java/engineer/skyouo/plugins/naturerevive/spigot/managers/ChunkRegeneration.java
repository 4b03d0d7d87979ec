/*
 * Starts regeneration engines on loaded chunks and makes sure each start is paired with a release.
 * regenerateChunk optionally claims the chunk's regenInFlight entry and adds a plugin chunk
 * ticket. It then passes the engine a postTask that releases both, and on a throw it releases them
 * itself. retryLater waits, loads the chunk asynchronously with generation off, and retries on the
 * thread owning that chunk's region. The tickets set records only tickets added here, so a second
 * release is harmless and a ticket from elsewhere is never removed.
 */
package engineer.skyouo.plugins.naturerevive.spigot.managers;

import engineer.skyouo.plugins.naturerevive.spigot.NatureReviveComponentLogger;
import engineer.skyouo.plugins.naturerevive.spigot.NatureRevivePlugin;
import engineer.skyouo.plugins.naturerevive.spigot.integration.IntegrationUtil;
import engineer.skyouo.plugins.naturerevive.spigot.integration.engine.IEngineIntegration;
import engineer.skyouo.plugins.naturerevive.spigot.structs.BukkitPositionInfo;
import engineer.skyouo.plugins.naturerevive.spigot.util.ScheduleUtil;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/** Runs regeneration engines on loaded chunks, holding each chunk's regenInFlight entry and a plugin chunk ticket meanwhile. */
public final class ChunkRegeneration {
    /** A failed chunk is tried again after five seconds. */
    private static final long RETRY_DELAY_TICKS = 100L;
    /** The chunks whose plugin chunk ticket was added here, keyed like regenInFlight. */
    private static final Set<String> tickets = ConcurrentHashMap.newKeySet();

    private ChunkRegeneration() {
    }

    /**
     * Starts the engine on a loaded chunk. With claimInFlight the chunk's regenInFlight entry is
     * taken here first; either way the entry and the ticket are released when the engine's
     * postTask runs. False when the regeneration never started.
     */
    public static boolean regenerateChunk(BukkitPositionInfo position, IEngineIntegration engine, boolean claimInFlight) {
        World world = Bukkit.getWorld(position.world());
        // Returns before anything is acquired, so a caller that passed claimInFlight false still
        // holds its own entry and must release it.
        if (world == null || !world.isChunkLoaded(position.x(), position.z())) {
            return false;
        }
        String key = position.key();
        // add returns false while another regeneration holds the chunk; nothing has been taken
        // yet, so nothing needs releasing.
        if (claimInFlight && !NatureRevivePlugin.regenInFlight.add(key)) {
            return false;
        }
        // addPluginChunkTicket returns false when the plug-in already holds a ticket there; the
        // key is then not recorded, so releaseTicket leaves that ticket in place.
        if (world.addPluginChunkTicket(position.x(), position.z(), NatureRevivePlugin.instance)) {
            tickets.add(key);
        }
        try {
            // With the in-place engine, postTask has already run when this returns true.
            engine.regenerateChunk(NatureRevivePlugin.instance, world.getChunkAt(position.x(), position.z()),
                    () -> releaseInFlightWithTickets(world, position.x(), position.z()));
            return true;
        } catch (Throwable ex) {
            NatureReviveComponentLogger.error("%s could not regenerate chunk (%d, %d) in %s: %s",
                    engine.getEngineName(), position.x(), position.z(), world.getName(), ex);
            // The caller releases an entry it claimed itself.
            if (claimInFlight) {
                NatureRevivePlugin.regenInFlight.remove(key);
            }
            releaseTicket(world, position.x(), position.z());
            return false;
        }
    }

    /** Releases the chunk's regenInFlight entry and the ticket taken for it. */
    public static void releaseInFlightWithTickets(World world, int x, int z) {
        // Removes the entry whether or not the caller claimed it.
        NatureRevivePlugin.regenInFlight.remove(new BukkitPositionInfo(world.getName(), x, z, 0).key());
        releaseTicket(world, x, z);
    }

    private static void releaseTicket(World world, int x, int z) {
        // The ticket is removed only while the plug-in is enabled.
        if (tickets.remove(new BukkitPositionInfo(world.getName(), x, z, 0).key()) && NatureRevivePlugin.instance.isEnabled()) {
            world.removePluginChunkTicket(x, z, NatureRevivePlugin.instance);
        }
    }

    /**
     * Tries a failed chunk again later with the configured engine. The chunk's regenInFlight entry
     * stays held until that attempt ends.
     */
    public static void retryLater(String worldName, int x, int z) {
        String key = new BukkitPositionInfo(worldName, x, z, 0).key();
        // Runs on the global scheduler after RETRY_DELAY_TICKS; every path below that does not
        // start a regeneration removes the key.
        ScheduleUtil.GLOBAL.runTaskLaterAsynchronously(NatureRevivePlugin.instance, () -> {
            World world = Bukkit.getWorld(worldName);
            if (world == null) {
                NatureRevivePlugin.regenInFlight.remove(key);
                return;
            }
            // Generation is off, so a chunk that does not exist yet is not created. A null chunk,
            // including one after a failed load, ends the retry.
            world.getChunkAtAsync(x, z, false, false).whenComplete((chunk, ex) -> {
                if (chunk == null) {
                    NatureRevivePlugin.regenInFlight.remove(key);
                    return;
                }
                // Chunk x 3 maps to block 48 by x << 4, which picks the region thread that owns
                // the chunk.
                ScheduleUtil.REGION.runTask(NatureRevivePlugin.instance, new Location(world, x << 4, 0, z << 4), () -> {
                    NatureReviveComponentLogger.info("Retrying the regeneration of chunk (%d, %d) in %s.", x, z, worldName);
                    // claimInFlight is false because the entry is still held from the failed
                    // attempt. If the retry starts, its postTask releases the entry; otherwise it
                    // is removed here.
                    if (!regenerateChunk(new BukkitPositionInfo(worldName, x, z, 0), IntegrationUtil.getRegenEngine(), false)) {
                        NatureRevivePlugin.regenInFlight.remove(key);
                    }
                });
            });
        }, RETRY_DELAY_TICKS);
    }
}
