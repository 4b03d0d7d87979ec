// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.world.level.levelgen.blending;

/** Only passed through: the toy world does not blend old and new terrain. */
public final class BlendingData {
    private BlendingData() {
    }
}
