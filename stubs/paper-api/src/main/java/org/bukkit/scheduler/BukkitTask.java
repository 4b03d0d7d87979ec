// Stand-in for the Paper API's org.bukkit.scheduler.BukkitTask: a scheduled task that can be cancelled.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();

    boolean isCancelled();
}
