/*
 * Feeds FeatureRegeneration.isWorldAllowed small YAML configs through the static
 * NatureRevivePlugin.readonlyConfig, together with proxy worlds. Each row holds a config, a world
 * name, an environment, whether the world has a plugin generator, and the expected answer.
 * Dimension names should match regardless of case. An empty dimension list, a custom generator or
 * ignored-world should refuse. allowed-world and regenfeatures.worlds should each admit only the
 * worlds they list.
 */
package engineer.skyouo.plugins.naturerevive.spigot.managers.features;

import static engineer.skyouo.plugins.naturerevive.spigot.TestWorlds.world;
import static org.junit.jupiter.api.Assertions.assertEquals;

import engineer.skyouo.plugins.naturerevive.spigot.NatureRevivePlugin;
import engineer.skyouo.plugins.naturerevive.spigot.config.ReadonlyConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.generator.ChunkGenerator;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class WorldRefusalTest {
    @TempDir
    Path dir;

    /**
     * Rows are split on | because the YAML flow maps hold commas, the default CSV delimiter.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "{regenfeatures: {dimensions: [NORMAL]}}                           | world | NORMAL | false | true",
            "{regenfeatures: {dimensions: [normal]}}                           | world | NORMAL | false | true",
            "{regenfeatures: {dimensions: [NORMAL]}}                           | world | NETHER | false | false",
            "{regenfeatures: {dimensions: []}}                                 | world | NORMAL | false | false",
            "{regenfeatures: {dimensions: [NORMAL]}}                           | world | NORMAL | true  | false",
            "{ignored-world: [world], regenfeatures: {dimensions: [NORMAL]}}   | world | NORMAL | false | false",
            "{allowed-world: [other], regenfeatures: {dimensions: [NORMAL]}}   | world | NORMAL | false | false",
            "{allowed-world: [world], regenfeatures: {dimensions: [NORMAL]}}   | world | NORMAL | false | true",
            "{regenfeatures: {dimensions: [NORMAL], worlds: [other]}}          | world | NORMAL | false | false",
            "{regenfeatures: {dimensions: [NORMAL], worlds: [world]}}          | world | NORMAL | false | true",
    })
    void worldListsDimensionsAndGeneratorDecide(String yaml, String name, World.Environment environment,
                                                boolean customGenerator, boolean allowed) throws Exception {
        Path config = Files.writeString(dir.resolve("config.yml"), yaml);
        // The config is static, so each case must set it before calling isWorldAllowed; the last
        // case's value stays for later tests.
        NatureRevivePlugin.readonlyConfig = new ReadonlyConfig(YamlConfiguration.loadConfiguration(config.toFile()));
        // An empty anonymous generator is enough to count as custom; null is what a world using
        // default generation returns.
        ChunkGenerator generator = customGenerator ? new ChunkGenerator() { } : null;
        assertEquals(allowed, FeatureRegeneration.isWorldAllowed(world(name, environment, generator)));
    }
}
