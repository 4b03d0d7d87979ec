/*
 * Loads the integrations once on enable: the built-in in-place engine first, then GriefPrevention.
 * A dependency that is not enabled is skipped. A failed load is logged and either skipped or, when
 * it is fatal, aborts with IllegalStateException. Land integrations go into a copy-on-write list,
 * so callers can iterate getLandIntegrations while loadIntegrations clears and refills it.
 */
package engineer.skyouo.plugins.naturerevive.spigot.integration;

import engineer.skyouo.plugins.naturerevive.spigot.NatureReviveComponentLogger;
import engineer.skyouo.plugins.naturerevive.spigot.integration.engine.IEngineIntegration;
import engineer.skyouo.plugins.naturerevive.spigot.integration.engine.InPlaceEngineIntegration;
import engineer.skyouo.plugins.naturerevive.spigot.integration.land.GriefPreventionIntegration;
import engineer.skyouo.plugins.naturerevive.spigot.integration.land.ILandPluginIntegration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The integrations loaded at start: the regeneration engine and the land-claim plug-ins present. */
public final class IntegrationUtil {
    private static final List<ILandPluginIntegration> lands = new CopyOnWriteArrayList<>();
    private static IEngineIntegration engine;

    private IntegrationUtil() {
    }

    public static void loadIntegrations() {
        // Cleared first so that calling this again does not list a land plug-in twice.
        lands.clear();
        IEngineIntegration regenEngine = new InPlaceEngineIntegration();
        for (IDependency dependency : List.of(regenEngine, new GriefPreventionIntegration())) {
            if (!dependency.isEnabled()) {
                continue;
            }
            if (!dependency.load()) {
                NatureReviveComponentLogger.error("Could not load the integration with %s.", dependency.getPluginName());
                if (dependency.shouldExitOnFatal()) {
                    // Propagates out of onEnable; the in-place engine is the fatal one.
                    throw new IllegalStateException("NatureRevive cannot run without " + dependency.getPluginName() + ".");
                }
                continue;
            }
            if (dependency instanceof ILandPluginIntegration land) {
                lands.add(land);
            }
            NatureReviveComponentLogger.info("Loaded the integration with %s (%s).", dependency.getPluginName(), dependency.getType());
        }
        // Set only after the loop, so getRegenEngine returns null until the first call completes.
        // The in-place engine is always enabled and always loads, so it is the one stored.
        engine = regenEngine;
    }

    public static List<ILandPluginIntegration> getLandIntegrations() {
        return lands;
    }

    public static IEngineIntegration getRegenEngine() {
        return engine;
    }
}
