// Stand-in for the Paper API's org.bukkit.plugin.PluginManager: only the members the plug-in calls.
package org.bukkit.plugin;

public interface PluginManager {
    Plugin getPlugin(String name);

    boolean isPluginEnabled(String name);
}
