/*
 * Tests checkHasLand against one claim placed straight into GriefPrevention's static instance. It
 * probes chunks on the claim's edges, just outside them and in another world. getClaims matches
 * chunk coordinates from any world, so the nether case shows that the integration itself compares
 * worlds.
 */
package engineer.skyouo.plugins.naturerevive.spigot.integration.land;

import static engineer.skyouo.plugins.naturerevive.spigot.TestWorlds.chunk;
import static engineer.skyouo.plugins.naturerevive.spigot.TestWorlds.world;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.ryanhamshire.GriefPrevention.Claim;
import me.ryanhamshire.GriefPrevention.DataStore;
import me.ryanhamshire.GriefPrevention.GriefPrevention;

import org.bukkit.Location;
import org.bukkit.World;
import org.junit.jupiter.api.Test;

class GriefPreventionIntegrationTest {
    @Test
    void landIsAClaimOfTheChunksWorldTouchingIt() {
        World world = world("world", World.Environment.NORMAL, null);
        World nether = world("world_nether", World.Environment.NETHER, null);
        // Setting both fields by hand skips onEnable, which registers the claim command.
        GriefPrevention.instance = new GriefPrevention();
        GriefPrevention.instance.dataStore = new DataStore();
        // Blocks 15..40 x -20..-5 touch chunks 0..2 x -2..-1.
        GriefPrevention.instance.dataStore.addClaim(new Claim(new Location(world, 15, 0, -20), new Location(world, 40, 0, -5)), false);
        GriefPreventionIntegration integration = new GriefPreventionIntegration();

        assertTrue(integration.load());
        // 15 >> 4 is 0 and -20 >> 4 is -2, so (0, -1) and (2, -2) sit on the claim's edges.
        assertTrue(integration.checkHasLand(chunk(world, 0, -1)));
        assertTrue(integration.checkHasLand(chunk(world, 2, -2)));
        // x -1 and 3 lie just outside 0..2, and z 0 lies just past -5 >> 4, which is -1.
        assertFalse(integration.checkHasLand(chunk(world, -1, -1)));
        assertFalse(integration.checkHasLand(chunk(world, 3, -1)));
        assertFalse(integration.checkHasLand(chunk(world, 1, 0)));
        // The same chunk of another world holds no claim.
        assertFalse(integration.checkHasLand(chunk(nether, 1, -1)));
    }
}
