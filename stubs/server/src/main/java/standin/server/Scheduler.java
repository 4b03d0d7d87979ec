// Stand-in for Paper's schedulers: sync, global and region tasks run on the main thread by tick, async ones on a thread pool.
// On Folia the Bukkit scheduler refuses every task.
package standin.server;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

final class Scheduler implements BukkitScheduler, GlobalRegionScheduler, AsyncScheduler, RegionScheduler {
    private final Queue<Task> syncTasks = new ConcurrentLinkedQueue<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(daemon("Async task"));
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(daemon("Async timer"));
    private volatile long currentTick;

    private static ThreadFactory daemon(String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }

    static final class Task implements BukkitTask, ScheduledTask {
        final Plugin plugin;
        final Consumer<Task> body;
        final long period;
        long nextTick;
        volatile boolean cancelled;

        Task(Plugin plugin, Consumer<Task> body, long period) {
            this.plugin = plugin;
            this.body = body;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        void run() {
            if (cancelled) return;
            try {
                body.accept(this);
            } catch (Throwable t) {
                StandinServer.printError("Task of " + (plugin == null ? "the server" : plugin.getName()) + " failed", t);
            }
        }
    }

    /** Runs the sync tasks due at this tick, on the main thread. */
    void tick() {
        long tick = ++currentTick;
        for (Task task : syncTasks) {
            if (task.cancelled) {
                syncTasks.remove(task);
            } else if (task.nextTick <= tick) {
                if (task.period <= 0) syncTasks.remove(task);
                else task.nextTick = tick + task.period;
                task.run();
            }
        }
    }

    /** Cancels every task of a plug-in that is being disabled. */
    void cancelTasks(Plugin plugin) {
        // Only tick-driven tasks are reached here, so async tasks already handed to the pool or
        // timer still run. Paper also cancels a disabled plug-in's pending async tasks.
        for (Task task : syncTasks) if (task.plugin == plugin) task.cancel();
    }

    Task sync(Plugin plugin, Consumer<Task> body, long delay, long period) {
        Task task = new Task(plugin, body, period);
        task.nextTick = currentTick + Math.max(1, delay);
        syncTasks.add(task);
        return task;
    }

    Task async(Plugin plugin, Consumer<Task> body, long delayMillis) {
        Task task = new Task(plugin, body, 0);
        if (delayMillis <= 0) pool.execute(task::run);
        else timer.schedule(() -> pool.execute(task::run), delayMillis, TimeUnit.MILLISECONDS);
        return task;
    }

    /** Folia has no Bukkit scheduler: each of its calls throws, as on Folia. */
    private static void refuseOnFolia() {
        if (StandinServer.FOLIA) throw new UnsupportedOperationException("Folia has no Bukkit scheduler");
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        refuseOnFolia();
        return sync(plugin, t -> task.run(), 1, 0);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        refuseOnFolia();
        return async(plugin, t -> task.run(), 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        refuseOnFolia();
        return sync(plugin, t -> task.run(), delay, 0);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        refuseOnFolia();
        // The delay becomes wall-clock time at 50 ms per tick, so lag does not stretch it as it
        // does in Paper, where async delays count ticks.
        return async(plugin, t -> task.run(), delay * 50);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        refuseOnFolia();
        // A negative period repeats the task every tick here, while Paper treats it as a one-shot
        // task.
        return sync(plugin, t -> task.run(), delay, Math.max(1, period));
    }

    @Override
    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) {
        return sync(plugin, task::accept, 1, 0);
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
        // A zero or negative initial delay or period is raised to 1 here, where Folia throws
        // instead.
        return sync(plugin, task::accept, initialDelayTicks, Math.max(1, periodTicks));
    }

    @Override
    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) {
        return async(plugin, task::accept, 0);
    }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delay, TimeUnit unit) {
        return async(plugin, task::accept, unit.toMillis(delay));
    }

    @Override
    public ScheduledTask run(Plugin plugin, Location location, Consumer<ScheduledTask> task) {
        return sync(plugin, task::accept, 1, 0);
    }
}
