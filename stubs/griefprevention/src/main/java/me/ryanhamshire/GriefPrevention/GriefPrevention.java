// Stand-in for the GriefPrevention plug-in's main class: holds the claims and lets the console claim a rectangle.
package me.ryanhamshire.GriefPrevention;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;

public final class GriefPrevention extends JavaPlugin {
    public static GriefPrevention instance;
    public DataStore dataStore;

    @Override
    public void onEnable() {
        instance = this;
        dataStore = new DataStore();
        // claim <world> <x1> <z1> <x2> <z2>: a claim over that rectangle of blocks, corners included.
        getCommand("claim").setExecutor((sender, command, label, args) -> {
            // Unlike GriefPrevention's claim command, which takes a radius around a player, this
            // one takes a world and two corners from any sender.
            World world = args.length == 5 ? Bukkit.getWorld(args[0]) : null;
            if (world == null) return false;
            int x1 = Integer.parseInt(args[1]), z1 = Integer.parseInt(args[2]);
            int x2 = Integer.parseInt(args[3]), z2 = Integer.parseInt(args[4]);
            dataStore.addClaim(new Claim(new Location(world, Math.min(x1, x2), 0, Math.min(z1, z2)),
                    new Location(world, Math.max(x1, x2), 0, Math.max(z1, z2))), true);
            sender.sendMessage("Claimed " + args[0] + " from " + x1 + " " + z1 + " to " + x2 + " " + z2);
            return true;
        });
    }
}
