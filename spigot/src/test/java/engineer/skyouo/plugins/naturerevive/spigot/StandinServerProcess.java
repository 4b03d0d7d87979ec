/*
 * Runs the server script as a child process, writes console commands to its stdin and collects its
 * output lines on a daemon thread. await scans the collected lines forward from one cursor shared
 * by every call, so each line satisfies at most one await and awaits must follow output order. The
 * constructor returns after the enable and Done lines; close stops a live server and asserts that
 * it exits.
 */
package engineer.skyouo.plugins.naturerevive.spigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The stand-in server started from the README's command with the built plug-in jar, driven over its console. */
final class StandinServerProcess implements AutoCloseable {
    private final Process process;
    private final Writer console;
    private final List<String> lines = new ArrayList<>();
    /**
     * Index of the next line await inspects; it is only read or changed while holding the lines
     * monitor.
     */
    private int read;
    final Path dir;
    /** The server's line saying it started, naming its version and kind. */
    final String started;

    /** Starts a server for the version in a fresh directory; files maps data-folder paths to their content. */
    StandinServerProcess(String version, Path dir, String... options) throws IOException {
        this.dir = dir;
        // The script path is relative to the working directory; options such as --folia follow the
        // version and --dir.
        List<String> command = new ArrayList<>(List.of("bash", "../stubs/server/start.sh", version, "--dir", dir.toString()));
        command.addAll(List.of(options));
        // Merging stderr into stdout lets the single reader see every line and keeps an unread
        // error pipe from blocking the process.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        console = new java.io.OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = out.readLine()) != null; ) {
                    System.out.println("  | " + line);
                    synchronized (lines) {
                        lines.add(line);
                        // Wakes an await blocked in wait, so it checks the new line at once
                        // instead of after its 200 ms timeout.
                        lines.notifyAll();
                    }
                }
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        // Order matters: the Done line must come after the enable line, because the cursor has
        // already moved past that line.
        await("Enabled NatureRevive");
        started = await("Done: Minecraft.*").group();
    }

    /** Writes a file of the plug-in's data folder before the server starts. */
    static void dataFile(Path dir, String name, String content) throws IOException {
        Path file = dir.resolve("plugins/NatureRevive").resolve(name);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    void send(String line) throws IOException {
        console.write(line + "\n");
        console.flush();
    }

    /** The first line after the last awaited one that matches the regex (found anywhere in the line). */
    Matcher await(String regex) throws IOException {
        Pattern pattern = Pattern.compile(regex);
        long deadline = System.currentTimeMillis() + 60_000;
        synchronized (lines) {
            while (true) {
                for (; read < lines.size(); read++) {
                    Matcher matcher = pattern.matcher(lines.get(read));
                    if (matcher.find()) {
                        read++;
                        return matcher;
                    }
                }
                long left = deadline - System.currentTimeMillis();
                // Fails on timeout, or when the process has exited and every line it printed has
                // been checked; && binds before ||.
                if (left <= 0 || !process.isAlive() && read == lines.size()) fail("No line matched " + regex);
                try {
                    // Waking at least every 200 ms rechecks the deadline and the process even when
                    // no output arrives.
                    lines.wait(Math.min(left, 200));
                } catch (InterruptedException ex) {
                    throw new IOException(ex);
                }
            }
        }
    }

    /** Sends a command and awaits the reply matching regex. */
    Matcher ask(String line, String regex) throws IOException {
        send(line);
        return await(regex);
    }

    File dataFolder() {
        return dir.resolve("plugins/NatureRevive").toFile();
    }

    @Override
    public void close() throws Exception {
        if (process.isAlive()) {
            send("stop");
            await("Disabled NatureRevive");
        }
        // waitFor returns false if the process is still running after 30 seconds, which fails the
        // test.
        assertEquals(true, process.waitFor(30, TimeUnit.SECONDS));
    }
}
