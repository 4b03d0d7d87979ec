/*
 * The contract IntegrationUtil uses to load each integration: isEnabled decides whether to try,
 * load hooks in, and shouldExitOnFatal decides whether a failed load aborts enabling.
 * getPluginName and getType appear only in log and error messages.
 */
package engineer.skyouo.plugins.naturerevive.spigot.integration;

/** Something the plug-in works with: a regeneration engine or another plug-in. */
public interface IDependency {
    String getPluginName();

    Type getType();

    /** Hooks into the dependency; false when that failed. */
    boolean load();

    /** Whether the plug-in must not run when load fails. */
    boolean shouldExitOnFatal();

    /** Whether the dependency is present and enabled on this server. */
    boolean isEnabled();

    /**
     * ENGINE marks a regeneration engine and LAND a land-claim plug-in.
     */
    enum Type {
        ENGINE, LAND
    }
}
