/*
 * Reads the "positions" list of database.yml once, in the constructor, into a concurrent map keyed
 * by BukkitPositionInfo.key(). get answers through the same key, so any position whose key matches
 * finds the stored entry.
 */
package engineer.skyouo.plugins.naturerevive.spigot.config;

import engineer.skyouo.plugins.naturerevive.spigot.structs.BukkitPositionInfo;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The chunks the plug-in tracks for regeneration, read from database.yml in the data folder. Each
 * entry of its "positions" list reads world:x:z:ttl, such as "world:3:-2:1765800000000".
 */
public final class DatabaseConfig {
    private final Map<String, BukkitPositionInfo> positions = new ConcurrentHashMap<>();

    public DatabaseConfig(File file) {
        for (String entry : YamlConfiguration.loadConfiguration(file).getStringList("positions")) {
            // The world name may itself hold colons, so the numbers are taken from the end.
            String[] parts = entry.split(":");
            int n = parts.length;
            // Entries with fewer than four parts are skipped without notice.
            if (n < 4) continue;
            String world = String.join(":", java.util.Arrays.copyOf(parts, n - 3));
            // A part that is not a number throws NumberFormatException out of the constructor and
            // so out of onEnable.
            BukkitPositionInfo position = new BukkitPositionInfo(world, Integer.parseInt(parts[n - 3]),
                    Integer.parseInt(parts[n - 2]), Long.parseLong(parts[n - 1]));
            // When two entries share a key, the later one wins.
            positions.put(position.key(), position);
        }
    }

    /** The tracked entry of the position's chunk, or null when the chunk is not tracked. */
    public BukkitPositionInfo get(BukkitPositionInfo position) {
        return positions.get(position.key());
    }
}
