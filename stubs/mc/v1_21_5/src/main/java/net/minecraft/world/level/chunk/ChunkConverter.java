// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.world.level.chunk;

/** Only passed through: the toy world needs no chunk upgrades. */
public final class ChunkConverter {
    /** No upgrade. */
    public static final ChunkConverter a = new ChunkConverter();

    private ChunkConverter() {
    }
}
