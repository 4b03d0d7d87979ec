// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Spigot's names), over the toy world model.
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {
    }

    /** Block coordinate to quart coordinate. */
    public static int a(int block) {
        return block >> 2;
    }

    /** Chunk (section) coordinate to the chunk's first quart coordinate. */
    public static int d(int section) {
        return section << 2;
    }
}
