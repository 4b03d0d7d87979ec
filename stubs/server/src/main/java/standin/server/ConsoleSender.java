// Stand-in for Paper's console sender: prints what it is sent as "[CONSOLE] message".
package standin.server;

import org.bukkit.command.ConsoleCommandSender;

final class ConsoleSender implements ConsoleCommandSender {
    @Override
    public void sendMessage(String message) {
        StandinServer.deliver(this, message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
