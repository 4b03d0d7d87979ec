/*
 * Drives scan, confirm and regeneration end to end on a 1.20.4 server, a 1.21.4 server and a
 * 1.21.4 Folia server. The lag command holds TPS low so the tests can watch pausing, status and
 * cancelling. Each test ends by rescanning until nothing is reported missing, which shows the
 * confirmed chunks now hold their targets.
 */
package engineer.skyouo.plugins.naturerevive.spigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Scan then confirm through the plug-in on the stand-in server, before and after 1.21's area preparation. */
class RegenFeaturesIT {
    /**
     * Group 1 captures the regenerated count and group 2 the failed count, which the tests compare
     * as strings such as "0".
     */
    private static final String DONE = "Regeneration of world done in \\d+ s: (\\d+) regenerated, (\\d+) failed";

    @Test
    void regeneratesThroughTheEngineOn1_20_4(@TempDir Path dir) throws Exception {
        // Chunk (0, 4) misses cherry_grove and is tracked.
        StandinServerProcess.dataFile(dir, "database.yml", "positions:\n  - world:0:4:0\n");
        try (StandinServerProcess server = new StandinServerProcess("1.20.4", dir)) {
            // bob stands at block (100, 116), in chunk (6, 7), so chunks near him are skipped
            // until he leaves.
            server.send("join bob world 100 116");
            // Under the TPS floor the check phase waits; status shows it and cancel ends it.
            server.send("lag 250");
            // Gives the lag time to pull the server's TPS under the floor before the scan starts.
            Thread.sleep(3500);
            server.ask("regenfeatures scan 128 world", "Targets: biome:minecraft:cherry_grove、structure:minecraft:trail_ruins");
            server.ask("regenfeatures status", "\\[CONSOLE\\] (Scanning|Checking) world: \\d+%");
            server.ask("regenfeatures cancel", "Cancelling");
            server.await("\\[CONSOLE\\] Cancelled\\.");
            server.send("lag 0");

            // "tracked: 1" shows that the chunk from database.yml was read.
            server.ask("regenfeatures scan 128 world", "tracked: 1, unreadable: 0");
            server.await("biome:minecraft:cherry_grove is missing from \\d+ chunks");
            server.await("Run /regenfeatures confirm");
            server.ask("as bob regenfeatures confirm", "\\[bob\\] Only CONSOLE, who ran the scan, can confirm it");
            server.ask("regenfeatures status", "A scan of world found \\d+ chunks; confirm within \\d+ seconds");
            server.send("regenfeatures confirm");
            Matcher done = server.await(DONE);
            assertEquals("0", done.group(2));
            server.await("Skipped: [1-9]\\d* near players, 0 on claimed land, 0 otherwise");
            List<String> log = Files.readAllLines(Path.of(server.await("Log: (.+)").group(1)));
            // Every chunk counted as regenerated must have exactly one log line containing
            // ",regenerated,".
            assertEquals(Integer.parseInt(done.group(1)), log.stream().filter(line -> line.contains(",regenerated,")).count());
            assertTrue(log.contains("3,2,regenerated,structure:minecraft:trail_ruins"), log.toString());

            // Once bob has left, his chunks are regenerated too; the tracked chunk is never a candidate.
            server.send("leave bob");
            server.ask("regenfeatures scan 128 world", "Run /regenfeatures confirm");
            server.send("regenfeatures confirm");
            server.await(DONE);
            // Nothing is reported missing even though chunk (0, 4) still lacks cherry_grove, so a
            // tracked chunk is left out of the scan's report.
            server.ask("regenfeatures scan 128 world", "\\[CONSOLE\\] Nothing is missing");
        }
    }

    @Test
    void preparesAreasAndRetriesFailuresOn1_21_4(@TempDir Path dir) throws Exception {
        try (StandinServerProcess server = new StandinServerProcess("1.21.4", dir)) {
            // A failing generator fails the tile's chunks, which are retried once it works again.
            server.ask("regenfeatures scan 32 world", "Run /regenfeatures confirm");
            server.send("fail-generation on");
            server.send("regenfeatures confirm");
            // While generation fails, no chunk of the tile is regenerated.
            assertEquals("0", server.await(DONE).group(1));
            server.send("fail-generation off");
            // Each await moves past its match, so two separate retry lines must appear.
            server.await("Retrying the regeneration of chunk");
            server.await("Retrying the regeneration of chunk");

            server.ask("regenfeatures scan 128 world", "Run /regenfeatures confirm");
            server.send("lag 250");
            Thread.sleep(3500);
            server.send("regenfeatures confirm");
            // The first tile may start before the TPS is sampled; the next ones wait.
            while (server.ask("regenfeatures status", "\\[CONSOLE\\] (Paused for low TPS in|Regenerating) world:").group(1).equals("Regenerating")) {
                Thread.sleep(500);
            }
            server.send("lag 0");
            // Once lag stops, the paused job resumes and must end with no failures.
            assertEquals("0", server.await(DONE).group(2));
            server.ask("regenfeatures scan 128 world", "\\[CONSOLE\\] Nothing is missing");
        }
    }

    @Test
    void regeneratesThroughRegionTasksOnFolia(@TempDir Path dir) throws Exception {
        // On Folia the Bukkit scheduler refuses every task, so each step goes through Folia's schedulers.
        try (StandinServerProcess server = new StandinServerProcess("1.21.4", dir, "--folia")) {
            // started is the server's Done line, which must name Folia.
            assertTrue(server.started.contains("Folia"), server.started);
            server.ask("regenfeatures scan 128 world", "biome:minecraft:cherry_grove is missing from \\d+ chunks");
            // ask waits through confirm's output up to the DONE line and returns that matcher.
            assertEquals("0", server.ask("regenfeatures confirm", DONE).group(2));
            server.ask("regenfeatures scan 128 world", "\\[CONSOLE\\] Nothing is missing");
        }
    }
}
