/*
 * Holds a chunk position and its due time; key() leaves out ttl, so entries that differ only in
 * ttl share a key.
 */
package engineer.skyouo.plugins.naturerevive.spigot.structs;

/** A chunk of a world, with the time (epoch milliseconds) it is due for regeneration. */
public record BukkitPositionInfo(String world, int x, int z, long ttl) {
    /** The key shared with the regenInFlight set, such as "world:3:-2". */
    public String key() {
        return world + ":" + x + ":" + z;
    }
}
