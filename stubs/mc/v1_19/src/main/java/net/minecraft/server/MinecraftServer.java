// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.server;

import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import standin.world.ToyServer;

public final class MinecraftServer {
    private static final MinecraftServer SERVER = new MinecraftServer();

    /** Ticks per second over the last 5 s, 1 min and 5 min: the toy server's own array. */
    public final double[] recentTps = ToyServer.INSTANCE.recentTps;
    private final StructureTemplateManager structureTemplates = new StructureTemplateManager();

    private MinecraftServer() {
    }

    public static MinecraftServer getServer() {
        return SERVER;
    }

    public int getAbsoluteMaxWorldSize() {
        return ToyServer.INSTANCE.absoluteMaxWorldSize;
    }

    public StructureTemplateManager getStructureManager() {
        return structureTemplates;
    }

    public StructureTemplateManager getStructureTemplateManager() {
        return structureTemplates;
    }
}
