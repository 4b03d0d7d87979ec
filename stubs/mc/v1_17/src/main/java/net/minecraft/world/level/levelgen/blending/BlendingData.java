// Stand-in for Minecraft's internal class of this name (version group 1.17-1.18), over the toy world model.
package net.minecraft.world.level.levelgen.blending;

/** Stand-in: only ever passed as null. */
public final class BlendingData {
    private BlendingData() {
    }
}
