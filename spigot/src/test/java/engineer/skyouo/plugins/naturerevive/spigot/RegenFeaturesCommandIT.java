/*
 * Checks every regenfeatures refusal while nothing is scanned, once from the console and once as
 * the joined player alice, matching each reply against its sender's tag. The cases are an idle
 * status, cancel and confirm with nothing pending, a disallowed world, a non-numeric radius, an
 * unknown world and an unknown subcommand.
 */
package engineer.skyouo.plugins.naturerevive.spigot;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Start, the command's refusals and usage from the console and as a player, and stop. */
class RegenFeaturesCommandIT {
    @Test
    void answersConsoleAndPlayerThenDisablesOnStop(@TempDir Path dir) throws Exception {
        try (StandinServerProcess server = new StandinServerProcess("1.20.4", dir)) {
            // alice must be online before the loop, so the "as alice" commands have a player to
            // run as.
            server.send("join alice world 0 0");
            for (String sender : new String[]{"CONSOLE", "alice"}) {
                String as = sender.equals("alice") ? "as alice " : "";
                // The ^ anchor makes the tag start the line, since await otherwise matches
                // anywhere in it.
                String to = "^\\[" + sender + "\\] ";
                server.ask(as + "regenfeatures status", to + "regenfeatures is idle");
                server.ask(as + "regenfeatures cancel", to + "There is nothing to cancel");
                server.ask(as + "regenfeatures confirm", to + "There is no scan result waiting");
                server.ask(as + "regenfeatures scan 128 world_nether", to + "World world_nether is not allowed");
                server.ask(as + "regenfeatures scan abc", to + "Usage: /regenfeatures");
                server.ask(as + "regenfeatures scan 128 nowhere", to + "Usage: /regenfeatures");
                server.ask(as + "regenfeatures dig", to + "Usage: /regenfeatures");
            }
            // The console has no world of its own.
            server.ask("regenfeatures scan", "^\\[CONSOLE\\] Usage: /regenfeatures");
        }
    }
}
