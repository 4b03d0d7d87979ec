// Stand-in for Paper's CraftWorld: a Bukkit World over a toy level, with getHandle() giving the Minecraft stand-in's level.
package org.bukkit.craftbukkit;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.Plugin;
import standin.server.StandinServer;
import standin.world.ToyGenerator;
import standin.world.ToyLevel;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

public final class CraftWorld implements World {
    private static final long KEEP_LOADED_MILLIS = 10_000;

    public record CraftChunk(CraftWorld world, int x, int z) implements Chunk {
        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getZ() {
            return z;
        }

        @Override
        public boolean isLoaded() {
            return world.isChunkLoaded(x, z);
        }
    }

    private final ToyLevel toy;
    private final Environment environment;
    private final StandinServer server;
    private final Map<Long, Set<Plugin>> tickets = new ConcurrentHashMap<>();
    private final Map<Long, Long> lastLoaded = new ConcurrentHashMap<>();
    private Object handle;

    public CraftWorld(ToyLevel toy, Environment environment, StandinServer server) {
        this.toy = toy;
        this.environment = environment;
        this.server = server;
    }

    public ToyLevel toy() {
        return toy;
    }

    /** The Minecraft stand-in's level for this world, created on first use; null when no stand-in is on the class path. */
    public synchronized Object getHandle() {
        if (handle == null) {
            for (String name : new String[] {"net.minecraft.server.level.ServerLevel", "net.minecraft.server.level.WorldServer"}) {
                Class<?> type;
                try {
                    type = Class.forName(name);
                } catch (ClassNotFoundException e) {
                    continue;
                }
                try {
                    handle = type.getConstructor(ToyLevel.class).newInstance(toy);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create " + name + " for " + toy.name, e);
                }
                break;
            }
        }
        return handle;
    }

    @Override
    public String getName() {
        return toy.name;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public ChunkGenerator getGenerator() {
        // Always null here; Paper returns the world's custom generator when one was set.
        return null;
    }

    @Override
    public BiomeProvider getBiomeProvider() {
        return null;
    }

    /** Loads a chunk now (generating it when asked); null when it was never generated and is not to be. */
    public Chunk load(int x, int z, boolean generate) {
        lastLoaded.put(ToyGenerator.key(x, z), System.currentTimeMillis());
        return toy.load(x, z, generate) == null ? null : new CraftChunk(this, x, z);
    }

    /**
     * The urgent flag is ignored here, where Paper uses it to load the chunk at a higher priority.
     */
    @Override
    public CompletableFuture<Chunk> getChunkAtAsync(int x, int z, boolean generate, boolean urgent) {
        CompletableFuture<Chunk> future = new CompletableFuture<>();
        server.nextTick(() -> {
            try {
                future.complete(load(x, z, generate));
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        return future;
    }

    @Override
    public boolean isChunkLoaded(int x, int z) {
        return toy.isLoaded(x, z);
    }

    @Override
    public Chunk getChunkAt(int x, int z) {
        return load(x, z, true);
    }

    /**
     * Paper rejects a null or disabled plug-in here; this stub adds the ticket without those
     * checks.
     */
    @Override
    public boolean addPluginChunkTicket(int x, int z, Plugin plugin) {
        load(x, z, true);
        return tickets.computeIfAbsent(ToyGenerator.key(x, z), key -> ConcurrentHashMap.newKeySet()).add(plugin);
    }

    @Override
    public boolean removePluginChunkTicket(int x, int z, Plugin plugin) {
        Set<Plugin> holders = tickets.get(ToyGenerator.key(x, z));
        return holders != null && holders.remove(plugin);
    }

    /** Drops every ticket of a plug-in that is being disabled. */
    public void removePluginChunkTickets(Plugin plugin) {
        for (Set<Plugin> holders : tickets.values()) holders.remove(plugin);
    }

    @Override
    public boolean regenerateChunk(int x, int z) {
        toy.regenerate(x, z);
        return true;
    }

    /** Unloads loaded chunks without a ticket, farther than 2 chunks from every player here and loaded over 10 s ago. */
    public void unloadIdleChunks(Collection<? extends Player> players) {
        long cutoff = System.currentTimeMillis() - KEEP_LOADED_MILLIS;
        for (long key : toy.loadedKeys()) {
            int x = (int) key;
            int z = (int) (key >>> 32);
            Set<Plugin> holders = tickets.get(key);
            if (holders != null && !holders.isEmpty()) continue;
            if (lastLoaded.getOrDefault(key, 0L) > cutoff || nearPlayer(players, x, z)) continue;
            toy.unload(x, z);
        }
    }

    private boolean nearPlayer(Collection<? extends Player> players, int x, int z) {
        for (Player player : players) {
            Location at = player.getLocation();
            if (at.getWorld() == this && Math.abs((at.getBlockX() >> 4) - x) <= 2 && Math.abs((at.getBlockZ() >> 4) - z) <= 2) {
                return true;
            }
        }
        return false;
    }
}
