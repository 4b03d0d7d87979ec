// Stand-in for Minecraft's internal class of this name (version group 1.21.7, Spigot's names), over the toy world model.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    /** The lowest block y. */
    int L_();

    /** The height in blocks. */
    int M_();
}
