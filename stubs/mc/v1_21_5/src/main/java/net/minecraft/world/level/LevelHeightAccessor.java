// Stand-in for Minecraft's internal interface of this name (version group 1.21.5), over the toy world model.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    /** The lowest block Y. */
    int K_();

    /** The height in blocks. */
    int L_();
}
