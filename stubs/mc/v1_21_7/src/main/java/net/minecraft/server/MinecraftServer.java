// Stand-in for Minecraft's internal class of this name (version group 1.21.7, Spigot's names), over the toy world model.
package net.minecraft.server;

import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import standin.world.ToyServer;

public final class MinecraftServer {
    private static final MinecraftServer SERVER = new MinecraftServer();

    /** Recent ticks per second; the very array the stand-in server writes. */
    public final double[] recentTps = ToyServer.INSTANCE.recentTps;
    private final StructureTemplateManager templates = new StructureTemplateManager();

    private MinecraftServer() {
    }

    public static MinecraftServer getServer() {
        return SERVER;
    }

    /** The absolute maximum world size: how far from 0 the border may reach, in blocks. */
    public int aw() {
        return ToyServer.INSTANCE.absoluteMaxWorldSize;
    }

    /** The structure template manager. */
    public StructureTemplateManager aY() {
        return templates;
    }
}
