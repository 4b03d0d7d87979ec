// Stand-in for Minecraft's internal class of this name (version group 1.21.7, Spigot's names), over the toy world model.
package net.minecraft.world.level.levelgen.blending;

/** Blending data of an old chunk; the callers pass none. */
public final class BlendingData {
    private BlendingData() {
    }
}
