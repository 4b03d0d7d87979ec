/*
 * Detects Folia once, when the class loads, by whether RegionizedServer can be found; isFolia only
 * returns that cached answer.
 */
package engineer.skyouo.plugins.naturerevive.spigot.util;

public final class Util {
    private static final boolean FOLIA = classExists("io.papermc.paper.threadedregions.RegionizedServer");

    private Util() {
    }

    public static boolean isFolia() {
        return FOLIA;
    }

    private static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }
}
