/*
 * Tells whether a GriefPrevention claim in the same world touches a chunk. It counts as loaded
 * only when GriefPrevention's instance and data store exist, and a failed load is not fatal.
 * Strict mode comes from the plug-in's config, so it needs onEnable to have set readonlyConfig.
 */
package engineer.skyouo.plugins.naturerevive.spigot.integration.land;

import engineer.skyouo.plugins.naturerevive.spigot.NatureRevivePlugin;
import engineer.skyouo.plugins.naturerevive.spigot.integration.IDependency;

import me.ryanhamshire.GriefPrevention.Claim;
import me.ryanhamshire.GriefPrevention.GriefPrevention;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;

/** GriefPrevention: a chunk has land when a claim of its world touches it. */
public final class GriefPreventionIntegration implements ILandPluginIntegration {
    @Override
    public boolean checkHasLand(Chunk chunk) {
        // The claims are looked up by chunk coordinates alone.
        for (Claim claim : GriefPrevention.instance.dataStore.getClaims(chunk.getX(), chunk.getZ())) {
            // Claims are indexed by chunk across all worlds.
            if (claim.getLesserBoundaryCorner().getWorld().getName().equals(chunk.getWorld().getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isStrictMode() {
        return NatureRevivePlugin.readonlyConfig.griefPreventionStrictMode;
    }

    @Override
    public String getPluginName() {
        return "GriefPrevention";
    }

    @Override
    public IDependency.Type getType() {
        return IDependency.Type.LAND;
    }

    @Override
    public boolean load() {
        return GriefPrevention.instance != null && GriefPrevention.instance.dataStore != null;
    }

    @Override
    public boolean shouldExitOnFatal() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return Bukkit.getPluginManager().isPluginEnabled(getPluginName());
    }
}
