// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Spigot's names), over the toy world model.
package net.minecraft.util;

public final class MathHelper {
    private MathHelper() {
    }

    /** Floor. */
    public static int a(double value) {
        return (int) Math.floor(value);
    }
}
