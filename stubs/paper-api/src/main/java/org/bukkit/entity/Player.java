// Stand-in for the Paper API's org.bukkit.entity.Player: only the members the plug-in and the stand-in server call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

import java.util.UUID;

public interface Player extends CommandSender {
    UUID getUniqueId();

    Location getLocation();

    World getWorld();
}
