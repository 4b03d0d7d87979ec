// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.server;

import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import standin.world.ToyServer;

public final class MinecraftServer {
    private static final MinecraftServer SERVER = new MinecraftServer();

    public final double[] recentTps = ToyServer.INSTANCE.recentTps;
    private final StructureTemplateManager structureTemplates = new StructureTemplateManager();

    private MinecraftServer() {
    }

    public static MinecraftServer getServer() {
        return SERVER;
    }

    /** The absolute maximum world size. */
    public int aw() {
        return ToyServer.INSTANCE.absoluteMaxWorldSize;
    }

    /** The structure template manager. */
    public StructureTemplateManager aY() {
        return structureTemplates;
    }
}
