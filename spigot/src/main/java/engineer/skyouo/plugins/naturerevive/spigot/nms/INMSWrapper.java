package engineer.skyouo.plugins.naturerevive.spigot.nms;

import engineer.skyouo.plugins.naturerevive.common.IFeatureScanner;

import java.util.List;

import org.bukkit.World;

/** The plug-in's access to the running Minecraft version's internals. */
public interface INMSWrapper {
    /** The scanner of the server's version for the world, or null when no scanner is written for that version. */
    IFeatureScanner createFeatureScanner(World world, List<String> biomePatterns, List<String> structurePatterns);

    /** The server's ticks per second over its recent windows, shortest first. */
    double[] getRecentTps();

    /** Replaces a loaded chunk with the chunk prepared for its position by the version's scanner. */
    void applyPrepared(World world, Object prepared, boolean resend) throws Exception;
}
