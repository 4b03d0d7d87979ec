// Stand-in for a Paper server: worlds over the toy model, plug-in loading, the 20 TPS main thread and a console on stdin.
package standin.server;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import standin.world.ToyLevel;
import standin.world.ToyServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class StandinServer implements Server {
    private static final int HISTORY_SECONDS = 300;
    /** A Folia server: Folia's marker class is on the class path. Its Bukkit scheduler refuses every task. */
    static final boolean FOLIA = ClassLoader.getSystemResource("io/papermc/paper/threadedregions/RegionizedServer.class") != null;

    final String version;
    final File dir;
    final List<CraftWorld> worlds;
    final Map<String, StandinPlayer> players = new ConcurrentHashMap<>();
    final Scheduler scheduler = new Scheduler();
    final Plugins plugins;
    final ConsoleSender console = new ConsoleSender();
    final Queue<String> input = new ConcurrentLinkedQueue<>();
    final Commands commands;
    volatile long lagMillis;

    private final double[] tps = ToyServer.INSTANCE.recentTps;
    private final int[] ticksPerSecond = new int[HISTORY_SECONDS];
    private int secondsRecorded;
    private long startNanos;
    private long currentSecond;
    private int ticksThisSecond;

    StandinServer(String version, File dir, long seed, int legacyRadius) {
        this.version = version;
        this.dir = dir;
        boolean old = compareVersions(version, "1.18") < 0;
        worlds = List.of(
                new CraftWorld(new ToyLevel("world", false, seed, old ? 0 : -64, old ? 256 : 384, legacyRadius),
                        World.Environment.NORMAL, this),
                new CraftWorld(new ToyLevel("world_nether", true, seed, 0, 256, legacyRadius),
                        World.Environment.NETHER, this));
        plugins = new Plugins(this, new File(dir, "plugins"));
        commands = new Commands(this);
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        String version = null;
        File dir = new File("run");
        long seed = 1;
        int legacyRadius = 8;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--mc" -> version = args[++i];
                case "--dir" -> dir = new File(args[++i]);
                case "--seed" -> seed = Long.parseLong(args[++i]);
                case "--legacy-radius" -> legacyRadius = Integer.parseInt(args[++i]);
                default -> throw new IllegalArgumentException("Unknown option: " + args[i]);
            }
        }
        if (version == null) throw new IllegalArgumentException("Missing --mc <version>");
        StandinServer server = new StandinServer(version, dir.getAbsoluteFile(), seed, legacyRadius);
        Bukkit.setServer(server);
        Thread thread = new Thread(server::run, "Server thread");
        thread.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) server.input.add(line);
        server.input.add("stop");
    }

    /** Prints one line of server output to stdout at once. */
    static void print(String line) {
        synchronized (System.out) {
            System.out.println(line);
            System.out.flush();
        }
    }

    static void printError(String message, Throwable error) {
        synchronized (System.out) {
            System.out.println(message);
            error.printStackTrace(System.out);
            System.out.flush();
        }
    }

    /** Negative, zero or positive as version a is below, equal to or above version b (dotted numbers). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    /** Runs an action on the main thread at the next tick. */
    public void nextTick(Runnable action) {
        scheduler.sync(null, task -> action.run(), 1, 0);
    }

    /** Prints a message a sender receives, one "[name] line" per line, colour codes stripped. */
    static void deliver(CommandSender to, String message) {
        for (String line : ChatColor.stripColor(String.valueOf(message)).split("\n", -1)) print("[" + to.getName() + "] " + line);
    }

    private void run() {
        try {
            plugins.loadAll();
            plugins.enableAll();
        } catch (Throwable t) {
            printError("Could not start the server", t);
            System.exit(1);
        }
        print("Done: Minecraft " + version + " stand-in " + (FOLIA ? "Folia " : "") + "server started");
        startNanos = System.nanoTime();
        long next = startNanos;
        long nextUnload = System.currentTimeMillis() + 1000;
        while (true) {
            scheduler.tick();
            for (String line; (line = input.poll()) != null; ) {
                try {
                    commands.dispatch(console, line);
                } catch (RuntimeException e) {
                    printError("Command failed: " + line, e);
                }
            }
            if (System.currentTimeMillis() >= nextUnload) {
                nextUnload = System.currentTimeMillis() + 1000;
                for (CraftWorld world : worlds) world.unloadIdleChunks(players.values());
            }
            long lag = lagMillis;
            if (lag > 0) sleep(lag * 1_000_000L);
            countTick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) sleep(wait);
            else next = System.nanoTime();
        }
    }

    private static void sleep(long nanos) {
        try {
            Thread.sleep(nanos / 1_000_000L, (int) (nanos % 1_000_000L));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Counts ticks per wall-clock second and writes the 5 s, 1 min and 5 min averages into the shared TPS array. */
    private void countTick() {
        long second = (System.nanoTime() - startNanos) / 1_000_000_000L;
        if (second > currentSecond) {
            for (; currentSecond < second; currentSecond++) {
                ticksPerSecond[(int) (currentSecond % HISTORY_SECONDS)] = ticksThisSecond;
                ticksThisSecond = 0;
                secondsRecorded = Math.min(HISTORY_SECONDS, secondsRecorded + 1);
            }
            tps[0] = average(5);
            tps[1] = average(60);
            tps[2] = average(300);
        }
        ticksThisSecond++;
    }

    private double average(int seconds) {
        int n = Math.min(seconds, secondsRecorded);
        long sum = 0;
        for (int i = 1; i <= n; i++) sum += ticksPerSecond[(int) ((currentSecond - i) % HISTORY_SECONDS)];
        return Math.min(20.0, (double) sum / n);
    }

    /** Disables the plug-ins in reverse order and exits. */
    void stop() {
        print("Stopping the server");
        plugins.disableAll();
        System.exit(0);
    }

    @Override
    public World getWorld(String name) {
        // Matches world names case-sensitively, unlike Paper, whose lookup ignores case.
        for (CraftWorld world : worlds) if (world.getName().equals(name)) return world;
        return null;
    }

    @Override
    public List<World> getWorlds() {
        return List.copyOf(worlds);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public double[] getTPS() {
        return tps.clone();
    }

    @Override
    public String getBukkitVersion() {
        return version + "-R0.1-SNAPSHOT";
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PluginManager getPluginManager() {
        return plugins;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return scheduler;
    }

    @Override
    public AsyncScheduler getAsyncScheduler() {
        return scheduler;
    }

    @Override
    public RegionScheduler getRegionScheduler() {
        return scheduler;
    }
}
