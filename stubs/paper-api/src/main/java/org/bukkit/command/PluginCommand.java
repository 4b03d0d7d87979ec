// Stand-in for the Paper API's org.bukkit.command.PluginCommand: a command declared in a plugin.yml.
package org.bukkit.command;

public class PluginCommand extends Command {
    private final String permission;
    private final String usage;
    private CommandExecutor executor;

    public PluginCommand(String name, String permission, String usage) {
        super(name);
        this.permission = permission;
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /**
     * Null until set here; Bukkit falls back to the owning plug-in.
     */
    public CommandExecutor getExecutor() {
        return executor;
    }

    public String getPermission() {
        return permission;
    }

    public String getUsage() {
        return usage;
    }
}
