// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Mojang's name: the scanner does not name it), over the toy world model.
package net.minecraft.server;

import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import standin.world.ToyServer;

public final class MinecraftServer {
    private static final MinecraftServer SERVER = new MinecraftServer(ToyServer.INSTANCE);

    /** The server's recent ticks per second: the toy server's own array. */
    public final double[] recentTps;
    private final ToyServer server;
    private final StructureTemplateManager structureTemplates = new StructureTemplateManager();

    private MinecraftServer(ToyServer server) {
        this.server = server;
        this.recentTps = server.recentTps;
    }

    public static MinecraftServer getServer() {
        return SERVER;
    }

    /** The absolute maximum world size, in blocks from the centre. */
    public int ay() {
        return server.absoluteMaxWorldSize;
    }

    /** The structure template manager. */
    public StructureTemplateManager be() {
        return structureTemplates;
    }
}
