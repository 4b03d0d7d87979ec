// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Spigot's names), over the toy world model.
package net.minecraft.world.level.chunk;

/** Upgrade data of an old chunk; the stand-in only has the empty one. */
public final class ChunkConverter {
    /** No upgrade. */
    public static final ChunkConverter a = new ChunkConverter();

    private ChunkConverter() {
    }
}
