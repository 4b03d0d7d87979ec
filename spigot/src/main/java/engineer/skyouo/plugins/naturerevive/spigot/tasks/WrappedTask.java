/*
 * Lets callers cancel a task without knowing which scheduler ran it.
 */
package engineer.skyouo.plugins.naturerevive.spigot.tasks;

/** A scheduled task of either Bukkit's or Folia's schedulers. */
public interface WrappedTask {
    void cancel();
}
