// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.core;

public final class SectionPosition {
    private SectionPosition() {
    }

    /** Block to section (chunk) coordinate. */
    public static int a(int block) {
        return block >> 4;
    }
}
