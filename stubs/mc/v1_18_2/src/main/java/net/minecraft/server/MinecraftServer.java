// Stand-in for Minecraft's internal class of this name (version group 1.18.2), over the toy world model.
package net.minecraft.server;

import standin.world.ToyServer;

public final class MinecraftServer {
    private static final MinecraftServer SERVER = new MinecraftServer();

    public final double[] recentTps = ToyServer.INSTANCE.recentTps;

    private MinecraftServer() {
    }

    public static MinecraftServer getServer() {
        return SERVER;
    }

    public int getAbsoluteMaxWorldSize() {
        return ToyServer.INSTANCE.absoluteMaxWorldSize;
    }
}
