// Stand-in for Paper's player: a name, a random UUID and a location; what it is sent prints as "[name] message".
package standin.server;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

import java.util.UUID;

final class StandinPlayer implements Player {
    private final String name;
    /**
     * Random on each join, while Paper keeps a player's UUID fixed.
     */
    private final UUID uuid = UUID.randomUUID();
    private volatile Location location;

    StandinPlayer(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public void sendMessage(String message) {
        StandinServer.deliver(this, message);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Always true, while Paper checks a player's permissions.
        return true;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }
}
