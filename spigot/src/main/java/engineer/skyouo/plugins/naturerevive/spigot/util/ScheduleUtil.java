/*
 * Gives one call shape for scheduling on either server kind, asking Util.isFolia on each call.
 * Every method returns the scheduled task's cancel as a WrappedTask method reference, so callers
 * cancel the same way on both. Folia's schedulers pass the task handle to a Consumer, which the
 * wrappers ignore before running task.
 */
package engineer.skyouo.plugins.naturerevive.spigot.util;

import engineer.skyouo.plugins.naturerevive.spigot.tasks.WrappedTask;

import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

/** Folia's schedulers on Folia, Bukkit's otherwise. Delays and periods are in ticks. */
public final class ScheduleUtil {
    public static final Global GLOBAL = new Global();
    public static final Region REGION = new Region();

    private ScheduleUtil() {
    }

    public static final class Global {
        public WrappedTask runTask(Plugin plugin, Runnable task) {
            return Util.isFolia() ? Bukkit.getGlobalRegionScheduler().run(plugin, t -> task.run())::cancel
                    : Bukkit.getScheduler().runTask(plugin, task)::cancel;
        }

        public WrappedTask runTaskAsynchronously(Plugin plugin, Runnable task) {
            return Util.isFolia() ? Bukkit.getAsyncScheduler().runNow(plugin, t -> task.run())::cancel
                    : Bukkit.getScheduler().runTaskAsynchronously(plugin, task)::cancel;
        }

        /**
         * On Folia the delay becomes wall time, so 20 ticks turn into 1000 ms; Bukkit takes the
         * ticks as given.
         */
        public WrappedTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
            // A tick lasts 50 ms.
            return Util.isFolia() ? Bukkit.getAsyncScheduler().runDelayed(plugin, t -> task.run(), delay * 50L, TimeUnit.MILLISECONDS)::cancel
                    : Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, task, delay)::cancel;
        }

        /**
         * Only the Folia delay is raised, so a delay of 0 starts after one tick there but at once
         * on Bukkit; period passes unchanged.
         */
        public WrappedTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
            // Folia's global scheduler needs a delay of at least one tick.
            return Util.isFolia() ? Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, t -> task.run(), Math.max(1L, delay), period)::cancel
                    : Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period)::cancel;
        }
    }

    public static final class Region {
        public WrappedTask runTask(Plugin plugin, Location location, Runnable task) {
            // Without Folia the location is ignored and the task runs on the main thread, like
            // GLOBAL.runTask.
            return Util.isFolia() ? Bukkit.getRegionScheduler().run(plugin, location, t -> task.run())::cancel
                    : Bukkit.getScheduler().runTask(plugin, task)::cancel;
        }
    }
}
