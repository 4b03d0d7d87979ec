// Stand-in for the Paper API's org.bukkit.command.CommandSender: only the members the plug-in and the stand-in server call.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String permission);
}
