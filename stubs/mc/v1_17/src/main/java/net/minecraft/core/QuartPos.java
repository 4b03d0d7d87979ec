// Stand-in for Minecraft's internal class of this name (version group 1.17-1.18), over the toy world model.
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {
    }

    public static int fromBlock(int block) {
        return block >> 2;
    }

    public static int fromSection(int section) {
        return section << 2;
    }
}
