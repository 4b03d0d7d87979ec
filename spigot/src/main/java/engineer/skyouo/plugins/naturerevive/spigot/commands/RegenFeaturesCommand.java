/*
 * Dispatches /regenfeatures to FeatureRegeneration by its first argument, compared without regard
 * to case. It always returns true, so Bukkit never prints plugin.yml's usage line; a wrong call
 * instead gets the command.regenfeatures.usage message. scan validates its optional radius and
 * world before handing off.
 */
package engineer.skyouo.plugins.naturerevive.spigot.commands;

import engineer.skyouo.plugins.naturerevive.spigot.managers.features.FeatureRegeneration;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** /regenfeatures scan [radius] [world] | confirm | cancel | status */
public final class RegenFeaturesCommand implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        switch (args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT)) {
            case "scan" -> scan(sender, args);
            case "confirm" -> FeatureRegeneration.confirm(sender);
            case "cancel" -> FeatureRegeneration.cancel(sender);
            case "status" -> FeatureRegeneration.status(sender);
            default -> FeatureRegeneration.send(sender, "command.regenfeatures.usage");
        }
        return true;
    }

    private static void scan(CommandSender sender, String[] args) {
        Integer radius = null;
        // A player scans its own world unless it names one; the console must name one.
        World world = sender instanceof Player player ? player.getWorld() : null;
        if (args.length > 1) {
            try {
                // A radius that is not a number becomes -1 so the check below rejects it like a
                // negative one. "scan abc" gets the usage message, while "scan 0" passes; a null
                // radius means none was given.
                radius = Integer.parseInt(args[1]);
            } catch (NumberFormatException ex) {
                radius = -1;
            }
        }
        if (args.length > 2) {
            // A name that matches no loaded world gives null and so the usage message.
            world = Bukkit.getWorld(args[2]);
        }
        // From the console, "scan 10" names no world and gets the usage message; more than three
        // arguments are rejected too.
        if (args.length > 3 || radius != null && radius < 0 || world == null) {
            FeatureRegeneration.send(sender, "command.regenfeatures.usage");
            return;
        }
        FeatureRegeneration.scan(sender, world, radius);
    }
}
