// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.util;

public final class MathHelper {
    private MathHelper() {
    }

    /** Floor to int. */
    public static int a(double value) {
        return (int) Math.floor(value);
    }
}
