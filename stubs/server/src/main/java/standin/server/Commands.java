// Stand-in for Paper's command dispatch: plug-in commands by name or alias, plus the stand-in's console commands.
package standin.server;

import org.bukkit.Location;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.CraftWorld;

import java.util.Arrays;

final class Commands {
    private final StandinServer server;

    Commands(StandinServer server) {
        this.server = server;
    }

    /** Runs one console line (or a player's line) on the main thread; a leading '/' is ignored. */
    void dispatch(CommandSender sender, String line) {
        String trimmed = line.strip();
        if (trimmed.startsWith("/")) trimmed = trimmed.substring(1);
        if (trimmed.isEmpty()) return;
        String[] words = trimmed.split("\\s+");
        String label = words[0];
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        try {
            PluginCommand command = server.plugins.commands.get(label.toLowerCase());
            if (command != null) {
                runPluginCommand(sender, command, label, args);
                return;
            }
            switch (label.toLowerCase()) {
                case "join" -> join(sender, args);
                case "as" -> as(sender, args);
                case "tp" -> tp(sender, args);
                case "leave" -> leave(sender, args);
                case "lag" -> lag(sender, args);
                case "fail-generation" -> failGeneration(sender, args);
                case "stop" -> server.stop();
                default -> sender.sendMessage("Unknown command: " + trimmed);
            }
        } catch (NumberFormatException e) {
            sender.sendMessage("Not a number: " + e.getMessage());
        }
    }

    private void runPluginCommand(CommandSender sender, PluginCommand command, String label, String[] args) {
        CommandExecutor executor = command.getExecutor();
        boolean ok;
        try {
            // The executor runs without any check of the command's declared permission, unlike
            // Paper, which tests that permission first and refuses a sender who lacks it.
            ok = executor != null && executor.onCommand(sender, command, label, args);
        } catch (Throwable t) {
            StandinServer.printError("Command '" + label + "' failed", t);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return;
        }
        if (!ok && !command.getUsage().isEmpty()) sender.sendMessage(command.getUsage().replace("<command>", label));
    }

    private void join(CommandSender sender, String[] args) {
        if (args.length < 1) {
            sender.sendMessage("Usage: join <name> [world] [x] [z]");
            return;
        }
        if (server.players.containsKey(args[0].toLowerCase())) {
            sender.sendMessage(args[0] + " is already online");
            return;
        }
        CraftWorld world = (CraftWorld) server.getWorld(args.length > 1 ? args[1] : "world");
        if (world == null) {
            sender.sendMessage("Unknown world: " + args[1]);
            return;
        }
        int x = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        int z = args.length > 3 ? Integer.parseInt(args[3]) : 0;
        StandinPlayer player = new StandinPlayer(args[0], place(world, x, z));
        server.players.put(args[0].toLowerCase(), player);
        StandinServer.print(args[0] + " joined " + world.getName() + " at " + x + " " + z);
    }

    private void tp(CommandSender sender, String[] args) {
        StandinPlayer player = args.length == 3 ? player(sender, args[0]) : null;
        if (player == null) {
            if (args.length != 3) sender.sendMessage("Usage: tp <name> <x> <z>");
            return;
        }
        int x = Integer.parseInt(args[1]);
        int z = Integer.parseInt(args[2]);
        CraftWorld world = (CraftWorld) player.getWorld();
        player.setLocation(place(world, x, z));
        StandinServer.print(player.getName() + " moved to " + world.getName() + " at " + x + " " + z);
    }

    /** A location on the surface at these block coordinates, after loading the chunks within 2 of it. */
    private static Location place(CraftWorld world, int x, int z) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) world.getChunkAt((x >> 4) + dx, (z >> 4) + dz);
        }
        return new Location(world, x, world.toy().generator.surfaceHeight(x, z) + 1, z);
    }

    private void as(CommandSender sender, String[] args) {
        StandinPlayer player = args.length >= 2 ? player(sender, args[0]) : null;
        if (player == null) {
            if (args.length < 2) sender.sendMessage("Usage: as <name> <command...>");
            return;
        }
        dispatch(player, String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
    }

    private void leave(CommandSender sender, String[] args) {
        StandinPlayer player = args.length == 1 ? player(sender, args[0]) : null;
        if (player == null) {
            if (args.length != 1) sender.sendMessage("Usage: leave <name>");
            return;
        }
        server.players.remove(player.getName().toLowerCase());
        StandinServer.print(player.getName() + " left");
    }

    private void lag(CommandSender sender, String[] args) {
        if (args.length != 1) {
            sender.sendMessage("Usage: lag <ms>");
            return;
        }
        server.lagMillis = Math.max(0, Long.parseLong(args[0]));
        StandinServer.print("Lag set to " + server.lagMillis + " ms per tick");
    }

    private void failGeneration(CommandSender sender, String[] args) {
        if (args.length != 1 || !args[0].matches("on|off")) {
            sender.sendMessage("Usage: fail-generation <on|off>");
            return;
        }
        for (CraftWorld world : server.worlds) world.toy().generator.failing = args[0].equals("on");
        StandinServer.print("Generation set to fail: " + args[0]);
    }

    private StandinPlayer player(CommandSender sender, String name) {
        StandinPlayer player = server.players.get(name.toLowerCase());
        if (player == null) sender.sendMessage("No player named " + name);
        return player;
    }
}
