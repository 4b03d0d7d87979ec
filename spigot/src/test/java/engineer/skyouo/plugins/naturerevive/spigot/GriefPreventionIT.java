/*
 * Runs the same claim, scan and confirm twice in one directory, first with strict mode off and
 * then on. It expects the claimed chunk to be skipped only the first time.
 */
package engineer.skyouo.plugins.naturerevive.spigot;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A claimed chunk is skipped by confirm, unless the integration is in strict mode. */
class GriefPreventionIT {
    @Test
    void skipsClaimedChunksUnlessStrict(@TempDir Path dir) throws Exception {
        for (boolean strict : new boolean[]{false, true}) {
            if (strict) {
                // The first run's server wrote this config, so the second run rewrites the file
                // that run left behind.
                Path config = dir.resolve("plugins/NatureRevive/config.yml");
                Files.writeString(config, Files.readString(config).replace("strict-mode: false", "strict-mode: true"));
            }
            try (StandinServerProcess server = new StandinServerProcess("1.20.4", dir, "--griefprevention")) {
                // Chunk (0, 4) misses cherry_grove.
                server.ask("claim world 0 64 15 79", "Claimed world");
                server.ask("regenfeatures scan 128 world", "Run /regenfeatures confirm");
                server.send("regenfeatures confirm");
                server.await("Skipped: 0 near players, " + (strict ? 0 : 1) + " on claimed land, 0 otherwise");
            }
        }
    }
}
