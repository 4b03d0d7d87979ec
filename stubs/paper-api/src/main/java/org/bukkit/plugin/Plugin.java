// Stand-in for the Paper API's org.bukkit.plugin.Plugin: only the members the plug-in and the stand-in server call.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {
    String getName();

    File getDataFolder();

    boolean isEnabled();

    Logger getLogger();
}
