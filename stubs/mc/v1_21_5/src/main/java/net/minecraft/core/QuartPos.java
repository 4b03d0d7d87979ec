// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {
    }

    /** Block to quart coordinate. */
    public static int a(int block) {
        return block >> 2;
    }

    /** Section (chunk) to quart coordinate of its first quart. */
    public static int d(int section) {
        return section << 2;
    }
}
