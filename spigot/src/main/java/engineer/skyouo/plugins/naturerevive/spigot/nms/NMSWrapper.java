/*
 * Loads this package's version-specific classes by name and forwards INMSWrapper's calls to them
 * by reflection. createFeatureScanner builds the matching scanner. applyPrepared calls a static
 * apply on the matching regeneration class, or on its nearest superclass that declares one.
 * getRecentTps reads the server's recentTps field. The scanner and apply both receive the world's
 * level from handle.
 */
package engineer.skyouo.plugins.naturerevive.spigot.nms;

import engineer.skyouo.plugins.naturerevive.common.IFeatureScanner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.bukkit.World;

/**
 * Picks the version's classes by name: FeatureScanner and InPlaceRegeneration followed by the
 * server's exact Minecraft version, such as FeatureScanner1_21_4 for 1.21.4.
 */
public final class NMSWrapper implements INMSWrapper {
    private final String version;

    /** bukkitVersion reads like "1.21.4-R0.1-SNAPSHOT". */
    public NMSWrapper(String bukkitVersion) {
        // Keeps the text before the first dash and swaps dots for underscores, so
        // "1.21.4-R0.1-SNAPSHOT" gives "1.21.4" and then "1_21_4".
        this.version = bukkitVersion.split("-", 2)[0].replace('.', '_');
    }

    @Override
    public IFeatureScanner createFeatureScanner(World world, List<String> biomePatterns, List<String> structurePatterns) {
        Class<?> scannerClass;
        try {
            scannerClass = Class.forName(getClass().getPackageName() + ".FeatureScanner" + version);
        } catch (ClassNotFoundException ex) {
            // Only a missing class yields null; a class that exists but cannot be built throws
            // below.
            return null;
        }
        try {
            // Each scanner has one constructor: (level, biome patterns, structure patterns).
            return (IFeatureScanner) scannerClass.getDeclaredConstructors()[0].newInstance(handle(world), biomePatterns, structurePatterns);
        } catch (InvocationTargetException ex) {
            throw new IllegalStateException(ex.getCause());
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public double[] getRecentTps() {
        try {
            Object server = Class.forName("net.minecraft.server.MinecraftServer").getMethod("getServer").invoke(null);
            // clone hands the caller its own array, so changing the result leaves the server's
            // recentTps untouched.
            return ((double[]) server.getClass().getField("recentTps").get(server)).clone();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public void applyPrepared(World world, Object prepared, boolean resend) throws Exception {
        // A version whose calls are those of an earlier one inherits its apply.
        for (Class<?> regeneration = Class.forName(getClass().getPackageName() + ".InPlaceRegeneration" + version);
             regeneration != null; regeneration = regeneration.getSuperclass()) {
            // A missing class throws ClassNotFoundException out of this method. The walk starts at
            // the named class, so its own apply wins over an inherited one.
            for (Method method : regeneration.getDeclaredMethods()) {
                if (method.getName().equals("apply")) {
                    try {
                        // apply is called with a null receiver, so it must be static and take
                        // (level, prepared, resend).
                        method.invoke(null, handle(world), prepared, resend);
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause() instanceof Exception cause ? cause : ex;
                    }
                    return;
                }
            }
        }
        // Reached only when the class exists but nothing in its superclass chain declares apply.
        throw new UnsupportedOperationException("No in-place regeneration for Minecraft " + version.replace('_', '.') + ".");
    }

    /** The server's own level behind a Bukkit world. */
    private static Object handle(World world) throws ReflectiveOperationException {
        return world.getClass().getMethod("getHandle").invoke(world);
    }
}
