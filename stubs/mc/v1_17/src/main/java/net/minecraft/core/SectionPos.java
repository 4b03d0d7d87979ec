// Stand-in for Minecraft's internal class of this name (version group 1.17-1.18), over the toy world model.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {
    }

    public static int blockToSectionCoord(int block) {
        return block >> 4;
    }
}
