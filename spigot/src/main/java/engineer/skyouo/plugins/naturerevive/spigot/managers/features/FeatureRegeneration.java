/*
 * Finds chunks in a world that lack configured biomes or structures and regenerates them in two
 * stages, both tracked through two static fields guarded by one lock. scan starts an asynchronous
 * job that sweeps an area in parallel through the NMS feature scanner, loads each hit chunk to
 * compare what it really contains, and stores the chunks still missing targets as a pending Plan.
 * confirm turns that Plan into a Run that groups chunks into tiles, loads and tickets them on
 * worker threads, and hands each chunk to ChunkRegeneration through a wrapping engine that reports
 * the outcome back. While a job runs, a timer samples TPS and player chunks into it, so workers
 * pause on low TPS and skip chunks near players. cancel, shutdown and plugin disable reach the
 * workers only through the job's cancelled flag and isEnabled polling.
 */
package engineer.skyouo.plugins.naturerevive.spigot.managers.features;

import engineer.skyouo.plugins.naturerevive.common.IFeatureScanner;
import engineer.skyouo.plugins.naturerevive.spigot.NatureReviveComponentLogger;
import engineer.skyouo.plugins.naturerevive.spigot.NatureRevivePlugin;
import engineer.skyouo.plugins.naturerevive.spigot.config.ReadonlyConfig;
import engineer.skyouo.plugins.naturerevive.spigot.integration.IDependency;
import engineer.skyouo.plugins.naturerevive.spigot.integration.IntegrationUtil;
import engineer.skyouo.plugins.naturerevive.spigot.integration.engine.IEngineIntegration;
import engineer.skyouo.plugins.naturerevive.spigot.integration.engine.InPlaceEngineIntegration;
import engineer.skyouo.plugins.naturerevive.spigot.integration.land.ILandPluginIntegration;
import engineer.skyouo.plugins.naturerevive.spigot.lang.Lang;
import engineer.skyouo.plugins.naturerevive.spigot.managers.ChunkRegeneration;
import engineer.skyouo.plugins.naturerevive.spigot.structs.BukkitPositionInfo;
import engineer.skyouo.plugins.naturerevive.spigot.tasks.WrappedTask;
import engineer.skyouo.plugins.naturerevive.spigot.util.ScheduleUtil;
import engineer.skyouo.plugins.naturerevive.spigot.util.Util;

import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Backend of the regenfeatures command: scans an area for chunks that are missing configured
 * structures or biomes and, after confirmation, regenerates them.
 *
 * <p>The scan is read-only and asynchronous. Only if it finds any missing chunk does it leave a
 * pending plan (valid for 10 minutes) summarising the findings; only after confirmation does the
 * actual regeneration run.
 */
@SuppressWarnings("deprecation")
public final class FeatureRegeneration {
    /** A confirmation (and the scan results behind it) is valid for ten minutes. */
    private static final long CONFIRM_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(10);
    /** Chunks are grouped into 16x16-chunk tiles, one worker task per tile. */
    private static final int TILE_SHIFT = 4;
    /** Maximum concurrent async chunk loads during the check phase. */
    private static final int LOADS_IN_FLIGHT = 64;
    /** A regeneration that never calls back is reported as failed after 2 minutes. */
    private static final long FALLBACK_TIMEOUT_TICKS = 2_400L;
    /** Maximum chunk applies of one tile that may be queued at once. */
    private static final int APPLIES_IN_FLIGHT = 8;
    /**
     * Formats the timestamp part of each run's log file name, with seconds as its finest unit.
     */
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

    /**
     * Guards job and pending: the commands and the end of a scan read or replace them only inside
     * synchronized (LOCK).
     */
    private static final Object LOCK = new Object();
    /**
     * The active scan or run, or null when idle; each async task clears it in its finally block
     * only if it is still the same Job, so an older task's cleanup never clears a newer job.
     */
    private static Job job;
    /**
     * Scan results awaiting confirm; a new scan, confirm, an expired confirm, cancel and shutdown
     * all set it back to null.
     */
    private static Plan pending;

    /**
     * Only static entry points are used; the class is never instantiated.
     */
    private FeatureRegeneration() {
    }

    /** The thread pool is created from the config, so never fewer than one thread. */
    private record Settings(
            int radius,
            long maxScanChunks,
            boolean skipTracked,
            int nearPlayersRadius,
            double minTps,
            int threads,
            int applyBudgetMs,
            List<String> biomes,
            List<String> structures
    ) {
        /**
         * Copies the config values and both lists into an immutable record, so the Plan keeps the
         * settings its scan used; a radius given to the command replaces the configured one. With
         * featureThreads 0 or less on 12 cores, threads is 12 / 4 = 3; on 2 cores 2 / 4 is 0 and
         * Math.max raises it to 1.
         */
        static Settings of(ReadonlyConfig config, Integer radiusOverride) {
            int threads = config.featureThreads > 0 ? config.featureThreads
                    : Math.max(1, Runtime.getRuntime().availableProcessors() / 4);
            return new Settings(
                    radiusOverride != null ? radiusOverride : config.featureRadius,
                    config.featureMaxScanChunks,
                    config.featureSkipTrackedChunks,
                    config.featureSkipNearPlayersRadius,
                    config.featureMinTps,
                    threads,
                    config.featureApplyBudgetMs,
                    List.copyOf(config.featureBiomes),
                    List.copyOf(config.featureStructures)
            );
        }
    }

    /** The result of a scan, waiting for confirmation. */
    private record Plan(
            String owner,
            String ownerName,
            String world,
            IFeatureScanner scanner,
            Long2LongOpenHashMap candidates,
            Settings settings,
            long createdAt
    ) {
    }

    /**
     * SCANNING and CHECKING belong to scan, RUNNING to confirm; status chooses its message from
     * this value.
     */
    private enum Phase {
        SCANNING, CHECKING, RUNNING
    }

    /** The single active operation: a scan or the regeneration run that follows it. */
    private static final class Job {
        final String owner;
        final CommandSender sender;
        final String world;
        /**
         * Written by the scan thread and read by status on the command thread, hence volatile.
         */
        volatile Phase phase;
        volatile boolean cancelled;
        volatile boolean pausedForTps;

        /**
         * Starts at 20 so waitForTps does not pause before the first sample arrives.
         */
        volatile double tps = 20.0;
        /**
         * sampleServer replaces the whole array on each sample rather than changing it, so readers
         * iterate a stable snapshot without locking.
         */
        volatile long[] playerChunks = new long[0];

        /**
         * Progress shared by all phases: finished columns while SCANNING, checked hits while
         * CHECKING, finished or skipped chunks while RUNNING; scanArea resets it between its two
         * phases.
         */
        final AtomicLong done = new AtomicLong();
        final AtomicLong regenerated = new AtomicLong();
        final AtomicLong failed = new AtomicLong();
        final AtomicLong skippedPlayers = new AtomicLong();
        final AtomicLong skippedLand = new AtomicLong();
        final AtomicLong skippedOther = new AtomicLong();
        /**
         * Denominator for percent and the progress messages; each phase sets it before its work
         * starts.
         */
        volatile long total;
        /**
         * Run.run resets this once the candidates are grouped, so the rate and ETA in finish
         * measure only the regeneration itself.
         */
        volatile long startedAt = System.currentTimeMillis();

        Job(String owner, CommandSender sender, String world, Phase phase) {
            this.owner = owner;
            this.sender = sender;
            this.world = world;
            this.phase = phase;
        }

        /**
         * Integer percent, 0 while total is unset; done 37 of total 200 gives 3700 / 200 = 18.
         */
        int percent() {
            return total <= 0 ? 0 : (int) (done.get() * 100 / total);
        }
    }

    // /////////////////////////////// commands ////////////////////////////////

    public static void scan(CommandSender sender, World world, Integer radiusOverride) {
        // A refused world is rejected before the lock is taken, so it never displaces a running
        // job or drops a pending plan.
        String refusal = refusal(world);
        if (refusal != null) {
            send(sender, refusal, world.getName());
            return;
        }

        // The owner string (player UUID or sender name) is stored in the job and later in the
        // Plan, where confirm compares it.
        Job newJob = new Job(owner(sender), sender, world.getName(), Phase.SCANNING);
        synchronized (LOCK) {
            if (job != null) {
                send(sender, "command.regenfeatures.busy");
                return;
            }
            // Starting a scan discards any earlier plan, so only the newest scan's results can be
            // confirmed.
            job = newJob;
            pending = null;
        }

        // Settings are captured on the calling thread before the work moves to an async task.
        Settings settings = Settings.of(NatureRevivePlugin.readonlyConfig, radiusOverride);
        // The whole scan, with its blocking waits for TPS and load permits, runs off the calling
        // thread.
        ScheduleUtil.GLOBAL.runTaskAsynchronously(NatureRevivePlugin.instance, () -> {
            try {
                runScan(newJob, world, settings);
            } catch (Throwable ex) {
                // Any throwable ends the scan with a log entry, a stack trace and a failure
                // message to the sender; the finally block still frees the job slot.
                NatureReviveComponentLogger.error("regenfeatures scan of %s failed: %s", world.getName(), ex);
                ex.printStackTrace();
                send(sender, "command.regenfeatures.failed", world.getName());
            } finally {
                synchronized (LOCK) {
                    if (job == newJob) {
                        job = null;
                    }
                }
            }
        });
    }

    public static void confirm(CommandSender sender) {
        final Plan plan;
        final Job newJob;
        // All checks and the swap from pending to a new job happen in one lock hold, so two
        // confirms cannot both start a run from the same plan.
        synchronized (LOCK) {
            plan = pending;
            if (plan == null) {
                send(sender, "command.regenfeatures.no-pending");
                return;
            }
            // Only the sender that ran the scan may confirm it; the refusal names the owner's
            // display name.
            if (!plan.owner.equals(owner(sender))) {
                send(sender, "command.regenfeatures.not-owner", plan.ownerName);
                return;
            }
            // Expiry is checked lazily: an expired plan is removed here when confirm meets it,
            // while status only reports the remaining time.
            if (System.currentTimeMillis() - plan.createdAt > CONFIRM_TIMEOUT_MS) {
                pending = null;
                send(sender, "command.regenfeatures.expired");
                return;
            }
            // The busy check comes after the plan checks and returns before pending is cleared, so
            // the plan stays available.
            if (job != null) {
                send(sender, "command.regenfeatures.busy");
                return;
            }
            newJob = new Job(plan.owner, sender, plan.world, Phase.RUNNING);
            job = newJob;
            pending = null;
        }

        // The world may have been unloaded since the scan; the job reserved above is then released
        // again before reporting.
        World world = Bukkit.getWorld(plan.world);
        if (world == null) {
            synchronized (LOCK) {
                if (job == newJob) {
                    job = null;
                }
            }
            send(sender, "command.regenfeatures.world-not-found", plan.world);
            return;
        }

        NatureReviveComponentLogger.info("regenfeatures confirmed by %s for world %s (%d chunks).",
                sender.getName(), plan.world, plan.candidates.size());
        ScheduleUtil.GLOBAL.runTaskAsynchronously(NatureRevivePlugin.instance, () -> {
            try {
                new Run(newJob, world, plan).run();
            } catch (Throwable ex) {
                // As in scan, a throwing run is logged and reported, and the finally block frees
                // the job slot only if it still holds this job.
                NatureReviveComponentLogger.error("regenfeatures run of %s failed: %s", plan.world, ex);
                ex.printStackTrace();
                send(sender, "command.regenfeatures.failed", plan.world);
            } finally {
                synchronized (LOCK) {
                    if (job == newJob) {
                        job = null;
                    }
                }
            }
        });
    }

    public static void cancel(CommandSender sender) {
        synchronized (LOCK) {
            if (job != null) {
                // The running job stops once it notices the flag.
                job.cancelled = true;
                NatureReviveComponentLogger.info("regenfeatures cancelled by %s.", sender.getName());
                send(sender, "command.regenfeatures.cancel-requested");
                return;
            }
            // Without an active job, cancel discards the pending plan instead; with a job, only
            // the job is flagged.
            if (pending != null) {
                pending = null;
                send(sender, "command.regenfeatures.cancelled");
                return;
            }
        }
        send(sender, "command.regenfeatures.nothing-to-cancel");
    }

    public static void status(CommandSender sender) {
        synchronized (LOCK) {
            if (job != null) {
                switch (job.phase) {
                    case SCANNING -> send(sender, "command.regenfeatures.status-scanning", job.world, job.percent());
                    case CHECKING -> send(sender, "command.regenfeatures.status-checking", job.world, job.percent());
                    case RUNNING -> send(sender, job.pausedForTps
                                    ? "command.regenfeatures.status-paused" : "command.regenfeatures.status-running",
                            job.world, job.done.get(), job.total, job.regenerated.get(), job.failed.get());
                }
                return;
            }
            if (pending != null) {
                // Seconds left before confirm refuses the plan, floored at zero: a plan created
                // 125 s ago gives (600000 - 125000) / 1000 = 475.
                long left = Math.max(0, CONFIRM_TIMEOUT_MS - (System.currentTimeMillis() - pending.createdAt)) / 1000L;
                send(sender, "command.regenfeatures.status-pending",
                        pending.world, pending.candidates.size(), left);
                return;
            }
        }
        send(sender, "command.regenfeatures.status-idle");
    }

    /** Stops a scan/run on plugin disable; the regeneration worker stops at its next checkpoint. */
    public static void shutdown() {
        // Only the flag is set, so disable does not wait for workers; they see it at their next
        // check, and the pending plan is dropped too.
        synchronized (LOCK) {
            if (job != null) {
                job.cancelled = true;
            }
            pending = null;
        }
    }

    /** Whether the configured world allow/deny lists permit feature regeneration in {@code world}. */
    public static boolean isWorldAllowed(World world) {
        return refusal(world) == null;
    }

    /** The language key explaining why {@code world} is not allowed, or {@code null} if it is. */
    private static String refusal(World world) {
        String name = world.getName();
        // Denied when the world is ignored, when a non-empty allowedWorld or featureWorlds list
        // omits it, or when no featureDimensions entry equals its environment name ignoring case;
        // with an empty featureDimensions list noneMatch is true, so every world is denied.
        boolean denied = NatureRevivePlugin.readonlyConfig.ignoredWorld.contains(name)
                || (!NatureRevivePlugin.readonlyConfig.allowedWorld.isEmpty() && !NatureRevivePlugin.readonlyConfig.allowedWorld.contains(name))
                || (!NatureRevivePlugin.readonlyConfig.featureWorlds.isEmpty() && !NatureRevivePlugin.readonlyConfig.featureWorlds.contains(name))
                || NatureRevivePlugin.readonlyConfig.featureDimensions.stream().noneMatch(dimension -> dimension.equalsIgnoreCase(world.getEnvironment().name()));
        if (denied) {
            return "command.regenfeatures.world-not-allowed";
        }
        // Only worlds using the default generator and biome provider are supported.
        if (world.getGenerator() != null || world.getBiomeProvider() != null) {
            return "command.regenfeatures.custom-generator";
        }
        return null;
    }

    // /////////////////////////////// scan ////////////////////////////////////

    private static void runScan(Job job, World world, Settings settings) throws Exception {
        // A null scanner ends the scan with the unsupported message before any checks.
        IFeatureScanner scanner = NatureRevivePlugin.nmsWrapper.createFeatureScanner(
                world, settings.biomes, settings.structures);
        CommandSender sender = job.sender;
        String worldName = world.getName();
        if (scanner == null) {
            send(sender, "command.regenfeatures.unsupported");
            return;
        }
        if (!scanner.unmatchedPatterns().isEmpty()) {
            // A typo must not silently regenerate nothing.
            send(sender, "command.regenfeatures.unmatched", String.join("、", scanner.unmatchedPatterns()));
            return;
        }
        if (scanner.targets().isEmpty()) {
            send(sender, "command.regenfeatures.no-targets");
            return;
        }
        // Each target is one bit of the masks in hits, candidates and missingPerTarget, indexed by
        // its position in targets(), so the target count is bounded by
        // IFeatureScanner.MAX_TARGETS.
        if (scanner.targets().size() > IFeatureScanner.MAX_TARGETS) {
            send(sender, "command.regenfeatures.too-many-targets", scanner.targets().size(), IFeatureScanner.MAX_TARGETS);
            return;
        }

        // FeatureArea.of builds the scanned rectangle from the scanner's border chunks and the
        // radius; its chunk count is checked against maxScanChunks before any work starts.
        FeatureArea area = FeatureArea.of(scanner.borderChunks(), settings.radius);
        if (area.chunks() > settings.maxScanChunks) {
            send(sender, "command.regenfeatures.area-too-large", area.chunks(), settings.maxScanChunks);
            return;
        }

        // Samples TPS and player positions while the scan runs.
        WrappedTask monitor = ScheduleUtil.GLOBAL.runTaskTimer(NatureRevivePlugin.instance,
                () -> sampleServer(job, worldName), 1L, 20L);
        // The try/finally cancels the sampling timer whether the scan completes, is cancelled or
        // throws.
        try {
            scanArea(job, world, settings, scanner, area);
        } finally {
            monitor.cancel();
        }
    }

    private static void scanArea(Job job, World world, Settings settings, IFeatureScanner scanner, FeatureArea area) throws Exception {
        CommandSender sender = job.sender;
        String worldName = world.getName();
        long startedAt = System.currentTimeMillis();
        send(sender, "command.regenfeatures.scan-start", worldName,
                area.minX(), area.maxX(), area.minZ(), area.maxZ(), area.chunks());
        send(sender, "command.regenfeatures.scan-targets", String.join("、", scanner.targets()));

        // Read phase: one parallel sweep over the area, column by column.
        Map<Long, Long> hits = new ConcurrentHashMap<>();
        // rows counts x columns: minX -40 to maxX 54 gives 95 columns and step 95 / 10 = 9, so
        // progress goes out at 9, 18 and so on; under 10 columns step is 1 and every column
        // reports.
        int rows = area.maxX() - area.minX() + 1;
        int step = Math.max(1, rows / 10);
        AtomicInteger rowsDone = new AtomicInteger();
        job.total = rows;
        // Running the parallel stream as a task inside this pool keeps its work on the
        // settings.threads workers; shutdown in finally releases the pool even when get throws.
        ForkJoinPool pool = new ForkJoinPool(settings.threads);
        try {
            pool.submit(() -> IntStream.rangeClosed(area.minX(), area.maxX()).parallel().forEach(x -> {
                // After a cancel the remaining columns return at once; columns already being
                // scanned finish.
                if (job.cancelled) {
                    return;
                }
                // The callback may report chunks outside the area, which are dropped; reports for
                // the same chunk are ORed together, so a chunk expected to hold targets 0 and 2
                // ends with mask 0b101.
                scanner.scanColumn(x, area.minZ(), area.maxZ(), (chunkX, chunkZ, targets) -> {
                    if (area.contains(chunkX, chunkZ)) {
                        hits.merge(IFeatureScanner.key(chunkX, chunkZ), targets, (a, b) -> a | b);
                    }
                });
                // Each finished column increments rowsDone and copies its value into job.done for
                // status.
                int done = rowsDone.incrementAndGet();
                job.done.set(done);
                if (done % step == 0) {
                    send(sender, "command.regenfeatures.scan-progress", worldName,
                            done * 100L / rows, hits.size());
                }
            })).get();
        } finally {
            pool.shutdown();
        }

        if (job.cancelled) {
            send(sender, "command.regenfeatures.cancelled");
            return;
        }

        // Check phase: load each hit chunk and compare the targets it actually contains.
        job.phase = Phase.CHECKING;
        // From here job.total and job.done count hit chunks rather than columns.
        job.total = hits.size();
        job.done.set(0);
        // candidates is a plain fastutil map written from load callbacks, so every put and size
        // read below happens under synchronized (candidates).
        Long2LongOpenHashMap candidates = new Long2LongOpenHashMap();
        AtomicLong tracked = new AtomicLong();
        AtomicLong ungenerated = new AtomicLong();
        AtomicLong upToDate = new AtomicLong();
        AtomicLong unreadable = new AtomicLong();
        AtomicLongArray missingPerTarget = new AtomicLongArray(scanner.targets().size());
        // At most LOADS_IN_FLIGHT chunk loads are outstanding; each permit is returned by finished
        // once its load and inspection end.
        Semaphore loads = new Semaphore(LOADS_IN_FLIGHT);
        // As for columns, progress is reported every tenth of the hits, or every hit when there
        // are fewer than 10.
        long checkStep = Math.max(1, hits.size() / 10);

        for (Map.Entry<Long, Long> hit : hits.entrySet()) {
            if (job.cancelled) {
                break;
            }
            long key = hit.getKey();
            long expected = hit.getValue();
            int chunkX = IFeatureScanner.x(key);
            int chunkZ = IFeatureScanner.z(key);

            // With skipTracked set, chunks that have a database entry are counted as tracked and
            // never loaded.
            if (settings.skipTracked
                    && NatureRevivePlugin.databaseConfig.get(new BukkitPositionInfo(worldName, chunkX, chunkZ, 0)) != null) {
                tracked.incrementAndGet();
                job.done.incrementAndGet();
                continue;
            }
            // Blocks while TPS is below minTps or while all load permits are taken; if either wait
            // ends through cancellation or interruption, no more loads are issued.
            if (!waitForTps(job, settings.minTps) || !acquire(job, loads, 1)) {
                break;
            }

            // finished is reached once on each path below, returning the load permit and advancing
            // progress.
            Runnable finished = () -> {
                loads.release();
                long done = job.done.incrementAndGet();
                if (done % checkStep == 0) {
                    int size;
                    synchronized (candidates) {
                        size = candidates.size();
                    }
                    send(sender, "command.regenfeatures.check-progress", worldName,
                            done * 100L / hits.size(), size);
                }
            };

            // generate=false: a chunk that was never generated is counted, not created.
            world.getChunkAtAsync(chunkX, chunkZ, false, true).whenComplete((chunk, ex) -> {
                // An exceptional load counts as unreadable and a null result as ungenerated; both
                // still call finished to return the permit.
                if (ex != null || chunk == null) {
                    (ex != null ? unreadable : ungenerated).incrementAndGet();
                    finished.run();
                    return;
                }
                // Folia reads a chunk's data only on its owning region thread.
                ScheduleUtil.REGION.runTask(NatureRevivePlugin.instance, new Location(world, chunkX << 4, 0, chunkZ << 4), () -> {
                    try {
                        // A null mask is treated as unreadable, like an exception during
                        // inspection.
                        Long present = scanner.presentTargets(chunkX, chunkZ);
                        if (present == null) {
                            unreadable.incrementAndGet();
                            return;
                        }
                        // missing keeps the expected bits that are absent: expected 0b1011 and
                        // present 0b0010 give 0b1001, so targets 0 and 3 are missing.
                        long missing = expected & ~present;
                        if (missing == 0) {
                            upToDate.incrementAndGet();
                            return;
                        }
                        synchronized (candidates) {
                            candidates.put(key, missing);
                        }
                        // Each missing bit i adds one to target i's count for the per-target
                        // breakdown message.
                        for (int i = 0; i < missingPerTarget.length(); i++) {
                            if ((missing & (1L << i)) != 0) {
                                missingPerTarget.incrementAndGet(i);
                            }
                        }
                    } catch (Throwable error) {
                        unreadable.incrementAndGet();
                        NatureReviveComponentLogger.debug("regenfeatures could not inspect %s (%d, %d): %s",
                                worldName, chunkX, chunkZ, error);
                    } finally {
                        finished.run();
                    }
                });
            });
        }
        // Taking all LOADS_IN_FLIGHT permits succeeds only after every outstanding load has called
        // finished, so this waits for the check phase to drain before the counters are read; a
        // cancel during the wait ends the scan.
        if (!acquire(job, loads, LOADS_IN_FLIGHT) || job.cancelled) {
            send(sender, "command.regenfeatures.cancelled");
            return;
        }

        send(sender, "command.regenfeatures.scan-done", worldName,
                (System.currentTimeMillis() - startedAt) / 1000L, candidates.size());
        send(sender, "command.regenfeatures.scan-breakdown",
                upToDate.get(), ungenerated.get(), tracked.get(), unreadable.get());
        // Only targets with at least one missing chunk get a line in the report.
        for (int i = 0; i < missingPerTarget.length(); i++) {
            if (missingPerTarget.get(i) > 0) {
                send(sender, "command.regenfeatures.scan-missing",
                        scanner.targets().get(i), missingPerTarget.get(i));
            }
        }

        if (candidates.isEmpty()) {
            send(sender, "command.regenfeatures.nothing");
            return;
        }
        // The Plan keeps the scanner, the candidate masks and the settings, so confirm regenerates
        // exactly what this scan found with the same settings.
        synchronized (LOCK) {
            pending = new Plan(job.owner, sender.getName(), worldName, scanner, candidates,
                    settings, System.currentTimeMillis());
        }
        send(sender, "command.regenfeatures.confirm-hint");
    }

    // /////////////////////////////// regeneration ////////////////////////////

    private static final class Run {
        private final Job job;
        private final World world;
        private final Plan plan;
        private final Settings settings;
        // Applies waiting for the per-tick drain task (non-Folia only).
        private final Queue<Runnable> applies = new ConcurrentLinkedQueue<>();
        /**
         * Both stay null when the log file could not be opened; writeLog and closeLog check log
         * under this object's monitor.
         */
        private BufferedWriter log;
        private File logFile;

        Run(Job job, World world, Plan plan) {
            this.job = job;
            this.world = world;
            this.plan = plan;
            this.settings = plan.settings;
        }

        void run() throws InterruptedException {
            // Group the candidates into 16x16-chunk tiles, one worker task each.
            Long2ObjectOpenHashMap<LongArrayList> tiles = new Long2ObjectOpenHashMap<>();
            // busy counts candidates already reserved elsewhere; they are neither grouped into
            // tiles nor counted in total.
            long busy = 0;
            long total = 0;
            for (Long2LongMap.Entry candidate : plan.candidates.long2LongEntrySet()) {
                long key = candidate.getLongKey();
                int x = IFeatureScanner.x(key);
                int z = IFeatureScanner.z(key);
                // A chunk the regen engine already owns must not be applied here, at the same time.
                if (!NatureRevivePlugin.regenInFlight.add(inFlightKey(x, z))) {
                    busy++;
                    continue;
                }
                // The tile key shifts the chunk coordinates right by TILE_SHIFT: chunk (37, -5)
                // lands in tile (2, -1), since the arithmetic shift rounds negative values down.
                long tile = IFeatureScanner.key(x >> TILE_SHIFT, z >> TILE_SHIFT);
                tiles.computeIfAbsent(tile, ignored -> new LongArrayList()).add(key);
                total++;
            }
            job.total = total;
            job.startedAt = System.currentTimeMillis();
            send(job.sender, "command.regenfeatures.run-start", world.getName(),
                    total, tiles.size(), settings.threads);
            if (busy > 0) {
                send(job.sender, "command.regenfeatures.run-busy-skipped", busy);
            }
            // The log is opened before any worker starts, so every finish can write its line.
            openLog();

            // As in runScan, a timer refreshes TPS and player chunks every 20 ticks for the
            // workers.
            WrappedTask monitor = ScheduleUtil.GLOBAL.runTaskTimer(NatureRevivePlugin.instance,
                    () -> sampleServer(job, world.getName()), 1L, 20L);
            // Outside Folia, queued applies run every tick within the configured time budget.
            WrappedTask drain = Util.isFolia() ? null
                    : ScheduleUtil.GLOBAL.runTaskTimer(NatureRevivePlugin.instance, this::drainApplies, 1L, 1L);
            // Daemon threads sized by settings.threads, so a worker still blocked at shutdown does
            // not keep the JVM alive.
            ExecutorService executor = Executors.newFixedThreadPool(settings.threads, runnable -> {
                Thread thread = new Thread(runnable, "NatureRevive-RegenFeatures");
                thread.setDaemon(true);
                return thread;
            });
            boolean terminated;
            try {
                // Each tile becomes one task, so tiles run in parallel up to the thread count.
                for (LongArrayList tile : tiles.values()) {
                    executor.execute(() -> regenerateTile(tile));
                }
                // shutdown lets the queued tiles finish while accepting no new tasks; the loop
                // below then waits for them.
                executor.shutdown();
                // Stop waiting if the plugin gets disabled meanwhile.
                while (!(terminated = executor.awaitTermination(1, TimeUnit.SECONDS))
                        && NatureRevivePlugin.instance.isEnabled()) {
                    /* keep waiting: the workers check `job.cancelled` on their own */
                }
            } finally {
                // shutdownNow interrupts any workers still running, for example after the plugin
                // was disabled; the timers and the log are closed on every path.
                executor.shutdownNow();
                monitor.cancel();
                if (drain != null) {
                    drain.cancel();
                }
                closeLog();
            }
            // If waiting stopped because the plugin was disabled, no summary is sent.
            if (!terminated) {
                return;
            }

            long seconds = (System.currentTimeMillis() - job.startedAt) / 1000L;
            // The summary reports cancelled or done depending on the flag, with the same elapsed
            // time and counts.
            send(job.sender, job.cancelled ? "command.regenfeatures.run-cancelled" : "command.regenfeatures.run-done",
                    world.getName(), seconds, job.regenerated.get(), job.failed.get());
            send(job.sender, "command.regenfeatures.run-skipped",
                    job.skippedPlayers.get(), job.skippedLand.get(), job.skippedOther.get());
            // The log path is shown only when the file was opened.
            if (logFile != null) {
                send(job.sender, "command.regenfeatures.run-log", logFile.getPath());
            }
        }

        private boolean nearPlayer(int chunkX, int chunkZ) {
            int radius = settings.nearPlayersRadius;
            // A negative radius turns the check off; otherwise it is a square: with radius 2 and a
            // player in chunk (10, 10), chunk (12, 9) is near and (13, 10) is not.
            if (radius < 0) {
                return false;
            }
            // Reads the latest snapshot without locking, so movement since the last sample is not
            // seen.
            for (long player : job.playerChunks) {
                if (Math.abs(IFeatureScanner.x(player) - chunkX) <= radius
                        && Math.abs(IFeatureScanner.z(player) - chunkZ) <= radius) {
                    return true;
                }
            }
            return false;
        }

        /** Regenerates the candidate chunks of one tile, keeping them ticketed while they are applied. */
        private void regenerateTile(LongArrayList tile) {
            // targets collects the tile's chunks that pass the cancel and player checks; every
            // chunk left out goes through skip, so it still counts toward job.done.
            LongArrayList targets = new LongArrayList();
            for (long key : tile) {
                if (job.cancelled) {
                    skip(key, job.skippedOther);
                    continue;
                }
                if (nearPlayer(IFeatureScanner.x(key), IFeatureScanner.z(key))) {
                    skip(key, job.skippedPlayers);
                    continue;
                }
                targets.add(key);
            }
            if (targets.isEmpty()) {
                return;
            }
            // TPS is waited for once per tile, after the cheap checks and before any chunk is
            // loaded; if the wait ends by cancel, every target is skipped.
            if (!waitForTps(job, settings.minTps)) {
                targets.forEach(key -> skip(key, job.skippedOther));
                return;
            }

            // Area preparation also needs the neighbouring chunks loaded.
            boolean area = plan.scanner.supportsAreaPreparation();
            int margin = area ? 1 : 0;
            LongOpenHashSet load = new LongOpenHashSet();
            for (long key : targets) {
                for (int dx = -margin; dx <= margin; dx++) {
                    for (int dz = -margin; dz <= margin; dz++) {
                        load.add(IFeatureScanner.key(IFeatureScanner.x(key) + dx, IFeatureScanner.z(key) + dz));
                    }
                }
            }
            // loaded and tickets are filled from load callbacks on other threads, so both are
            // guarded by the loaded monitor.
            LongOpenHashSet loaded = new LongOpenHashSet();
            LongOpenHashSet tickets = new LongOpenHashSet();
            // The latch counts each requested chunk down once, in the finally below, whether its
            // load succeeded or not.
            CountDownLatch loading = new CountDownLatch(load.size());
            for (long key : load) {
                int x = IFeatureScanner.x(key);
                int z = IFeatureScanner.z(key);
                // With generate false, a chunk that was never generated completes as null and is
                // left out of loaded.
                world.getChunkAtAsync(x, z, false, true).whenComplete((chunk, ex) -> {
                    try {
                        if (chunk == null) {
                            return;
                        }
                        // A ticket is recorded only when addPluginChunkTicket reports it as new,
                        // so the cleanup removes only tickets this tile added.
                        boolean added = world.addPluginChunkTicket(x, z, NatureRevivePlugin.instance);
                        synchronized (loaded) {
                            loaded.add(key);
                            if (added) {
                                tickets.add(key);
                            }
                        }
                    } finally {
                        loading.countDown();
                    }
                });
            }
            try {
                // await polls each second and throws if the plugin is disabled, which leads to the
                // catch and then the ticket cleanup.
                await(loading);
                LongArrayList ready = new LongArrayList();
                for (long key : targets) {
                    boolean isLoaded;
                    synchronized (loaded) {
                        isLoaded = loaded.contains(key);
                    }
                    // A target that failed to load, and every target once the job is cancelled, is
                    // skipped instead of applied.
                    if (!isLoaded || job.cancelled) {
                        skip(key, job.skippedOther);
                    } else {
                        ready.add(key);
                    }
                }
                if (ready.isEmpty()) {
                    return;
                }

                long[] chunks = ready.toLongArray();
                Map<Long, Object> prepared = null;
                if (area) {
                    try {
                        // captureArea reads the loaded chunks and prepareArea returns prepared
                        // data per chunk key, which the loop below looks up; applyChunk skips a
                        // chunk with no entry.
                        prepared = plan.scanner.prepareArea(chunks, plan.scanner.captureArea(chunks));
                    } catch (Throwable ex) {
                        NatureReviveComponentLogger.error(
                                "regenfeatures failed to generate %d chunk(s) around (%d, %d) in %s: %s",
                                chunks.length, IFeatureScanner.x(chunks[0]), IFeatureScanner.z(chunks[0]), world.getName(), ex);
                        ex.printStackTrace();
                        for (long key : chunks) {
                            ChunkRegeneration.retryLater(world.getName(), IFeatureScanner.x(key), IFeatureScanner.z(key));
                            finish(key, false);
                        }
                        return;
                    }
                }
                Map<Long, Object> generated = prepared;
                // window caps this tile's queued applies at APPLIES_IN_FLIGHT, and applying lets
                // the worker wait for all of them before its tickets are dropped.
                Semaphore window = new Semaphore(APPLIES_IN_FLIGHT);
                CountDownLatch applying = new CountDownLatch(chunks.length);
                for (long key : chunks) {
                    // Waits for a free slot in one-second polls; if the plugin is disabled
                    // meanwhile the worker returns, and the finally block then skips ticket
                    // removal.
                    while (!window.tryAcquire(1, TimeUnit.SECONDS)) {
                        if (!NatureRevivePlugin.instance.isEnabled()) {
                            return;
                        }
                    }
                    int x = IFeatureScanner.x(key);
                    int z = IFeatureScanner.z(key);
                    // release can be reached from the engine callback, an early exit in applyChunk
                    // and the catch below; the flag lets only the first call free the slot and
                    // count the latch down.
                    AtomicBoolean signalled = new AtomicBoolean();
                    Runnable release = () -> {
                        if (signalled.compareAndSet(false, true)) {
                            window.release();
                            applying.countDown();
                        }
                    };
                    // An exception from applyChunk counts the chunk as failed, schedules a retry
                    // and frees its slot.
                    Runnable apply = () -> {
                        try {
                            applyChunk(key, area, generated == null ? null : generated.get(key), release);
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                            ChunkRegeneration.retryLater(world.getName(), x, z);
                            finish(key, false);
                            release.run();
                        }
                    };
                    // On Folia the apply runs on the chunk's region thread; elsewhere it waits in
                    // applies until the per-tick drainApplies task runs it.
                    if (Util.isFolia()) {
                        ScheduleUtil.REGION.runTask(NatureRevivePlugin.instance,
                                new Location(world, x << 4, 0, z << 4), apply);
                    } else {
                        applies.add(apply);
                    }
                }
                await(applying);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            } finally {
                // Drop the plugin chunk tickets this tile added.
                long[] ticketKeys;
                // The keys are copied under the monitor, then removed in a global task; when the
                // plugin is already disabled no task is scheduled.
                synchronized (loaded) {
                    ticketKeys = tickets.toLongArray();
                }
                if (NatureRevivePlugin.instance.isEnabled()) {
                    ScheduleUtil.GLOBAL.runTask(NatureRevivePlugin.instance, () -> {
                        for (long key : ticketKeys) {
                            world.removePluginChunkTicket(IFeatureScanner.x(key), IFeatureScanner.z(key), NatureRevivePlugin.instance);
                        }
                    });
                }
            }
        }

        private void applyChunk(long key, boolean area, Object prepared, Runnable release) {
            int x = IFeatureScanner.x(key);
            int z = IFeatureScanner.z(key);
            // These checks run on the apply thread right before the chunk is changed; each early
            // exit counts the chunk and frees its slot, and a chunk with area preparation but no
            // prepared data is skipped.
            if (job.cancelled || area && prepared == null) {
                skip(key, job.skippedOther);
                release.run();
                return;
            }
            // Players may have moved closer since the tile was queued.
            if (nearPlayer(x, z)) {
                skip(key, job.skippedPlayers);
                release.run();
                return;
            }
            // An unloaded chunk is skipped, since getChunkAt below would otherwise load it
            // synchronously.
            if (!world.isChunkLoaded(x, z)) {
                skip(key, job.skippedOther);
                release.run();
                return;
            }
            Chunk chunk = world.getChunkAt(x, z);
            List<ILandPluginIntegration> lands = IntegrationUtil.getLandIntegrations();
            // Any land integration that reports a claim and is not in strict mode causes a skip; a
            // null list means no land check.
            if (lands != null && lands.stream().anyMatch(land -> land.checkHasLand(chunk) && !land.isStrictMode())) {
                skip(key, job.skippedLand);
                release.run();
                return;
            }

            // done is the single completion path for a started regeneration: it counts and logs
            // the outcome and frees the slot.
            Consumer<Boolean> done = ok -> {
                finish(key, ok);
                release.run();
            };
            // Prepared data is applied through PreparedEngine; otherwise the configured engine is
            // wrapped so that its callback, or the fallback timeout, reports back.
            IEngineIntegration engine = area
                    ? new PreparedEngine(prepared, done)
                    : new ForwardingEngine(IntegrationUtil.getRegenEngine(), done);
            // A false return means regeneration did not start, so the reservation is removed and
            // the chunk counted as skipped; finish is not called, so no log line is written.
            if (!ChunkRegeneration.regenerateChunk(new BukkitPositionInfo(world.getName(), x, z, 0), engine, false)) {
                NatureRevivePlugin.regenInFlight.remove(inFlightKey(x, z));
                job.skippedOther.incrementAndGet();
                job.done.incrementAndGet();
                release.run();
            }
        }

        /**
         * Removes the reservation taken in run and counts the chunk toward progress without
         * writing a log line.
         */
        private void skip(long key, AtomicLong counter) {
            NatureRevivePlugin.regenInFlight.remove(inFlightKey(IFeatureScanner.x(key), IFeatureScanner.z(key)));
            counter.incrementAndGet();
            job.done.incrementAndGet();
        }

        /**
         * Counts the result, logs it with the chunk's missing mask from the plan, and reports
         * every tenth of total: 50 done after 25 s of 500 gives rate 2.0 per second and ETA 450 /
         * 2 / 60 = 3 minutes after truncation.
         */
        private void finish(long key, boolean ok) {
            (ok ? job.regenerated : job.failed).incrementAndGet();
            writeLog(IFeatureScanner.x(key), IFeatureScanner.z(key), ok, plan.candidates.get(key));

            long done = job.done.incrementAndGet();
            long step = Math.max(1, job.total / 10);
            if (done % step == 0) {
                double rate = done / Math.max(1.0, (System.currentTimeMillis() - job.startedAt) / 1000.0);
                long etaMinutes = (long) (((job.total - done) / rate) / 60);
                send(job.sender, "command.regenfeatures.run-progress", world.getName(),
                        done, job.total, rate, etaMinutes, job.regenerated.get(), job.failed.get());
            }
        }

        /**
         * Builds the reservation key as name:x:z, for example world:3:-7 for chunk (3, -7) in a
         * world named world.
         */
        private String inFlightKey(int x, int z) {
            return world.getName() + ":" + x + ":" + z;
        }

        /** Runs queued applies until the per-tick time budget is used up. */
        private void drainApplies() {
            // With applyBudgetMs 5, no new apply starts once 5 ms have passed, but one that began
            // before the deadline runs to its end; leftovers wait for the next tick.
            long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(settings.applyBudgetMs);
            Runnable task;
            while (System.nanoTime() < deadline && (task = applies.poll()) != null) {
                task.run();
            }
        }

        private void openLog() {
            try {
                File folder = new File(NatureRevivePlugin.instance.getDataFolder(), "logs");
                Files.createDirectories(folder.toPath());
                // Characters outside letters, digits, underscore, dot and hyphen become
                // underscores, so a world named my world gives my_world in the file name.
                logFile = new File(folder, "regenfeatures-"
                        + world.getName().replaceAll("[^A-Za-z0-9_.-]", "_") + "-"
                        + LocalDateTime.now().format(FILE_TIME) + ".log");
                log = Files.newBufferedWriter(logFile.toPath(), StandardCharsets.UTF_8);
                log.write("# world=" + world.getName() + " confirmed-by=" + job.sender.getName()
                        + " targets=" + String.join(",", plan.scanner.targets()));
                log.newLine();
                log.write("# chunkX,chunkZ,result,missing-targets");
                log.newLine();
            } catch (IOException ex) {
                NatureReviveComponentLogger.warning("regenfeatures could not open its log file: %s", ex);
                log = null;
                logFile = null;
            }
        }

        private void writeLog(int x, int z, boolean ok, long missing) {
            // Turns the mask back into target names, bit i to targets().get(i): mask 0b101 lists
            // targets 0 and 2.
            List<String> names = new ArrayList<>();
            for (int i = 0; i < plan.scanner.targets().size() && i < IFeatureScanner.MAX_TARGETS; i++) {
                if ((missing & (1L << i)) != 0) {
                    names.add(plan.scanner.targets().get(i));
                }
            }
            // finish runs on many threads. This monitor keeps the lines whole and is shared with
            // closeLog, so log is checked under it.
            synchronized (this) {
                if (log == null) {
                    return;
                }
                try {
                    log.write(x + "," + z + "," + (ok ? "regenerated" : "failed") + "," + String.join(" ", names));
                    log.newLine();
                    // Each line is flushed at once, so the file is current even if the server
                    // stops mid-run.
                    log.flush();
                } catch (IOException ignored) {
                    // A lost log line must not break the run.
                }
            }
        }

        private void closeLog() {
            // Shares the monitor with writeLog, so a finish arriving after closing sees null and
            // writes nothing.
            synchronized (this) {
                if (log == null) {
                    return;
                }
                try {
                    log.close();
                } catch (IOException ignored) {
                }
                log = null;
            }
        }
    }

    /**
     * Delegates to the configured regeneration engine and reports the outcome, treating a missing
     * callback as a failure after a fallback timeout.
     */
    private static final class ForwardingEngine implements IEngineIntegration {
        private final IEngineIntegration delegate;
        private final Consumer<Boolean> done;

        ForwardingEngine(IEngineIntegration delegate, Consumer<Boolean> done) {
            this.delegate = delegate;
            this.done = done;
        }

        @Override
        public void regenerateChunk(Plugin plugin, Chunk chunk, Runnable postTask) {
            // finished lets only the first of callback and timeout report: if the engine calls
            // back after 2400 ticks (120 s at 20 TPS), the chunk has already been counted as
            // failed and the late success is not reported. postTask runs before done, and done
            // still runs if postTask throws.
            AtomicBoolean finished = new AtomicBoolean();
            ScheduleUtil.GLOBAL.runTaskLaterAsynchronously(plugin, () -> {
                if (finished.compareAndSet(false, true)) {
                    done.accept(false);
                }
            }, FALLBACK_TIMEOUT_TICKS);
            delegate.regenerateChunk(plugin, chunk, () -> {
                try {
                    postTask.run();
                } finally {
                    if (finished.compareAndSet(false, true)) {
                        done.accept(true);
                    }
                }
            });
        }

        @Override public String getEngineName() {
            return delegate.getEngineName();
        }

        /**
         * Always enabled, load always succeeds and a fatal error never stops the server; the
         * engine and plugin names come from the delegate.
         */
        @Override public boolean isEnabled() {
            return true;
        }

        @Override public String getPluginName() {
            return delegate.getPluginName();
        }

        @Override public IDependency.Type getType() {
            return IDependency.Type.ENGINE;
        }

        @Override public boolean load() {
            return true;
        }

        @Override public boolean shouldExitOnFatal() {
            return false;
        }
    }

    /**
     * Engine that applies data prepared by the scanner's area preparation instead of generating
     * the chunk, reporting success from one applyPrepared callback and failure from the other.
     */
    private static final class PreparedEngine implements IEngineIntegration {
        private final Object prepared;
        private final Consumer<Boolean> done;

        PreparedEngine(Object prepared, Consumer<Boolean> done) {
            this.prepared = prepared;
            this.done = done;
        }

        @Override
        public void regenerateChunk(Plugin plugin, Chunk chunk, Runnable postTask) {
            World world = chunk.getWorld();
            AtomicBoolean finished = new AtomicBoolean();
            // The AtomicBoolean makes sure done runs at most once across the success and failure
            // callbacks.
            InPlaceEngineIntegration.applyPrepared(plugin, world, chunk, prepared, true, () -> {
                try {
                    postTask.run();
                } finally {
                    if (finished.compareAndSet(false, true)) {
                        done.accept(true);
                    }
                }
            }, () -> {
                // The failure callback first releases the chunk's in-flight state and tickets
                // through ChunkRegeneration, then reports failure.
                ChunkRegeneration.releaseInFlightWithTickets(world, chunk.getX(), chunk.getZ());
                if (finished.compareAndSet(false, true)) {
                    done.accept(false);
                }
            });
        }

        /**
         * Fixed identity and lifecycle answers, since this engine is created per chunk apply and
         * has nothing to load.
         */
        @Override public String getEngineName() {
            return "regenfeatures";
        }

        @Override public boolean isEnabled() {
            return true;
        }

        @Override public String getPluginName() {
            return "NatureRevive (regenfeatures)";
        }

        @Override public IDependency.Type getType() {
            return IDependency.Type.ENGINE;
        }

        @Override public boolean load() {
            return true;
        }

        @Override public boolean shouldExitOnFatal() {
            return false;
        }
    }

    // /////////////////////////////// safety ////////////////////////////////

    private static void sampleServer(Job job, String worldName) {
        try {
            // On Folia Bukkit.getTPS is read, otherwise the NMS wrapper, taking the first element;
            // any error resets TPS to 20, so a failed read does not pause the work.
            job.tps = Util.isFolia() ? Bukkit.getTPS()[0] : NatureRevivePlugin.nmsWrapper.getRecentTps()[0];
        } catch (Throwable ignored) {
            job.tps = 20.0;
        }
        LongArrayList positions = new LongArrayList();
        for (Player player : Bukkit.getOnlinePlayers()) {
            Location location = player.getLocation();
            if (location.getWorld() != null && location.getWorld().getName().equals(worldName)) {
                // Block coordinates become chunk coordinates by a right shift of 4: block x -1 is
                // chunk -1 and block x 31 is chunk 1; only players in the named world are kept.
                positions.add(IFeatureScanner.key(location.getBlockX() >> 4, location.getBlockZ() >> 4));
            }
        }
        job.playerChunks = positions.toLongArray();
    }

    /** Blocks the current thread until the TPS recovers; false if the job was cancelled meanwhile. */
    private static boolean waitForTps(Job job, double minTps) {
        // Re-reads the sampled TPS each second while it stays below minTps; pausedForTps is what
        // status reports as paused, and it is cleared once TPS recovers.
        while (job.tps < minTps) {
            job.pausedForTps = true;
            if (job.cancelled) {
                return false;
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                // An interrupt restores the flag and is treated like a cancel.
                return false;
            }
        }
        job.pausedForTps = false;
        return !job.cancelled;
    }

    private static boolean acquire(Job job, Semaphore semaphore, int permits) {
        try {
            // Polls in one-second slices so a cancel is noticed within about a second; returns
            // false on cancel or interrupt.
            while (!semaphore.tryAcquire(permits, 1, TimeUnit.SECONDS)) {
                if (job.cancelled) {
                    return false;
                }
            }
            return true;
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private static void await(CountDownLatch latch) throws InterruptedException {
        // The same one-second polling for a latch, but it watches plugin disable rather than job
        // cancel and turns it into an InterruptedException for the caller's catch.
        while (!latch.await(1, TimeUnit.SECONDS)) {
            if (!NatureRevivePlugin.instance.isEnabled()) {
                throw new InterruptedException("NatureRevive was disabled.");
            }
        }
    }

    // /////////////////////////////// messages ////////////////////////////////

    private static String owner(CommandSender sender) {
        // Players are keyed by UUID, so a renamed player still owns the plan; other senders are
        // keyed by name.
        return sender instanceof Player player ? player.getUniqueId().toString() : sender.getName();
    }

    public static void send(CommandSender sender, String key, Object... args) {
        // Lang.get formats the arguments into the message for key, and & codes are then turned
        // into colour codes.
        String message = ChatColor.translateAlternateColorCodes('&', Lang.get(key, args));
        sender.sendMessage(message);
        // Mirror messages sent to non-console senders into the console log.
        if (!(sender instanceof ConsoleCommandSender)) {
            NatureReviveComponentLogger.info("[regenfeatures] " + ChatColor.stripColor(message));
        }
    }
}
