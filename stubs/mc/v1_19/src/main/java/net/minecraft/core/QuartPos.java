// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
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
