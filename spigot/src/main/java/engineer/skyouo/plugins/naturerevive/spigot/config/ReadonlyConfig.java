/*
 * Copies the settings out of config.yml into final fields in one pass. Nothing in it reads the
 * file again, so a changed value takes effect only when a new ReadonlyConfig is built, as onEnable
 * does. Lists come back empty when their key is absent. Scalar settings fall back to the default
 * shown beside each one when the key is missing or holds another type.
 */
package engineer.skyouo.plugins.naturerevive.spigot.config;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

/** The settings of config.yml, read once at start. */
public final class ReadonlyConfig {
    public final List<String> ignoredWorld;
    public final List<String> allowedWorld;

    public final List<String> featureWorlds;
    public final List<String> featureDimensions;
    public final List<String> featureBiomes;
    public final List<String> featureStructures;
    public final int featureRadius;
    public final long featureMaxScanChunks;
    public final boolean featureSkipTrackedChunks;
    public final int featureSkipNearPlayersRadius;
    public final double featureMinTps;
    public final int featureThreads;
    public final int featureApplyBudgetMs;

    public final boolean griefPreventionStrictMode;

    public ReadonlyConfig(FileConfiguration config) {
        // ignored-world and allowed-world are read as they stand; nothing here reconciles a world
        // listed in both.
        ignoredWorld = config.getStringList("ignored-world");
        allowedWorld = config.getStringList("allowed-world");

        featureWorlds = config.getStringList("regenfeatures.worlds");
        featureDimensions = config.getStringList("regenfeatures.dimensions");
        featureBiomes = config.getStringList("regenfeatures.biomes");
        featureStructures = config.getStringList("regenfeatures.structures");
        // Defaults: a radius of 128, at most 100000 scanned chunks, and tracked chunks skipped.
        featureRadius = config.getInt("regenfeatures.radius", 128);
        featureMaxScanChunks = config.getLong("regenfeatures.max-scan-chunks", 100_000L);
        featureSkipTrackedChunks = config.getBoolean("regenfeatures.skip-tracked-chunks", true);
        // Defaults: a player radius of 2, a minimum TPS of 15.0, threads 0 and an apply budget of
        // 20 ms.
        featureSkipNearPlayersRadius = config.getInt("regenfeatures.skip-near-players-radius", 2);
        featureMinTps = config.getDouble("regenfeatures.min-tps", 15.0);
        featureThreads = config.getInt("regenfeatures.threads", 0);
        featureApplyBudgetMs = config.getInt("regenfeatures.apply-budget-ms", 20);

        // Off unless set; GriefPreventionIntegration.isStrictMode returns this value.
        griefPreventionStrictMode = config.getBoolean("integrations.griefprevention.strict-mode", false);
    }
}
