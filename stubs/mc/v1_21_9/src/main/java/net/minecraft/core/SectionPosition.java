// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Spigot's names), over the toy world model.
package net.minecraft.core;

public final class SectionPosition {
    private SectionPosition() {
    }

    /** Block coordinate to section (chunk) coordinate. */
    public static int a(int block) {
        return block >> 4;
    }
}
