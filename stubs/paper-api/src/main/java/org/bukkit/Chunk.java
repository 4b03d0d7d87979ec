// Stand-in for the Paper API's org.bukkit.Chunk: only the members the plug-in and the stand-in server call.
package org.bukkit;

public interface Chunk {
    World getWorld();

    int getX();

    int getZ();

    boolean isLoaded();
}
