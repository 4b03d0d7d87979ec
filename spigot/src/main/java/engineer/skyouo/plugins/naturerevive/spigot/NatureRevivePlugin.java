/*
 * Sets the plug-in's shared statics on enable, in order: config, lang.yml, the tracked-chunk
 * database, the version wrapper, the integrations, and the command executor. Other classes read
 * these statics directly, so they are null until onEnable has run. The Lang and integration steps
 * log through NatureReviveComponentLogger, which needs instance set first.
 */
package engineer.skyouo.plugins.naturerevive.spigot;

import engineer.skyouo.plugins.naturerevive.spigot.commands.RegenFeaturesCommand;
import engineer.skyouo.plugins.naturerevive.spigot.config.DatabaseConfig;
import engineer.skyouo.plugins.naturerevive.spigot.config.ReadonlyConfig;
import engineer.skyouo.plugins.naturerevive.spigot.integration.IntegrationUtil;
import engineer.skyouo.plugins.naturerevive.spigot.lang.Lang;
import engineer.skyouo.plugins.naturerevive.spigot.managers.features.FeatureRegeneration;
import engineer.skyouo.plugins.naturerevive.spigot.nms.INMSWrapper;
import engineer.skyouo.plugins.naturerevive.spigot.nms.NMSWrapper;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class NatureRevivePlugin extends JavaPlugin {
    public static NatureRevivePlugin instance;
    public static ReadonlyConfig readonlyConfig;
    public static DatabaseConfig databaseConfig;
    public static INMSWrapper nmsWrapper;
    /** Chunks being regenerated right now, keyed as world:x:z. */
    public static final Set<String> regenInFlight = ConcurrentHashMap.newKeySet();

    @Override
    public void onEnable() {
        instance = this;
        // Writes config.yml from the jar only when it is absent, so getConfig on the next line has
        // a file to read.
        saveDefaultConfig();
        readonlyConfig = new ReadonlyConfig(getConfig());
        Lang.load(this);
        databaseConfig = new DatabaseConfig(new File(getDataFolder(), "database.yml"));
        nmsWrapper = new NMSWrapper(Bukkit.getBukkitVersion());
        // Throws IllegalStateException if the built-in engine fails to load, which aborts
        // enabling.
        IntegrationUtil.loadIntegrations();
        // getCommand returns null when plugin.yml does not declare regenfeatures, so that
        // declaration is required.
        getCommand("regenfeatures").setExecutor(new RegenFeaturesCommand());
    }

    @Override
    public void onDisable() {
        FeatureRegeneration.shutdown();
    }
}
