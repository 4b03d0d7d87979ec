/*
 * The contract each land-claim plug-in fulfils: whether a chunk is claimed and whether the plug-in
 * runs in strict mode.
 */
package engineer.skyouo.plugins.naturerevive.spigot.integration.land;

import engineer.skyouo.plugins.naturerevive.spigot.integration.IDependency;

import org.bukkit.Chunk;

/** A land-claim plug-in: claimed chunks are not regenerated unless it is in strict mode. */
public interface ILandPluginIntegration extends IDependency {
    boolean checkHasLand(Chunk chunk);

    boolean isStrictMode();
}
