// Stand-in for Minecraft's internal class of this name (version group 1.21.7, Spigot's names), over the toy world model.
package net.minecraft.world.level.chunk;

/** Upgrade data of a chunk. */
public final class ChunkConverter {
    /** No upgrade. */
    public static final ChunkConverter a = new ChunkConverter();

    private ChunkConverter() {
    }
}
