/*
 * Builds World and Chunk proxies that answer a few getters with captured values and return null
 * for every other method, so no server is needed.
 */
package engineer.skyouo.plugins.naturerevive.spigot;

import java.lang.reflect.Proxy;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.generator.ChunkGenerator;

/** Bukkit worlds and chunks answering only what the rules under test read. */
public final class TestWorlds {
    private TestWorlds() {
    }

    public static World world(String name, World.Environment environment, ChunkGenerator generator) {
        return (World) Proxy.newProxyInstance(World.class.getClassLoader(), new Class<?>[]{World.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getName" -> name;
                    case "getEnvironment" -> environment;
                    case "getGenerator" -> generator;
                    // A null from a method that returns a primitive, such as equals or hashCode,
                    // makes the proxy throw NullPointerException, so code under test may call only
                    // the listed getters.
                    default -> null;
                });
    }

    public static Chunk chunk(World world, int x, int z) {
        return (Chunk) Proxy.newProxyInstance(Chunk.class.getClassLoader(), new Class<?>[]{Chunk.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getWorld" -> world;
                    case "getX" -> x;
                    case "getZ" -> z;
                    default -> null;
                });
    }
}
