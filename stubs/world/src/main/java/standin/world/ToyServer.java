/*
 * One shared instance, whose TPS readings start at a steady 20.
 */
package standin.world;

/** Stand-in: the server-wide state that Minecraft's internals read (recent TPS and the world size limit). */
public final class ToyServer {
    public static final ToyServer INSTANCE = new ToyServer();

    /** Ticks per second over the last 5 s, 1 min and 5 min windows, written by the stand-in server's tick loop. */
    public final double[] recentTps = {20.0, 20.0, 20.0};
    public volatile int absoluteMaxWorldSize = 29_999_984;

    private ToyServer() {
    }
}
