// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Mojang's name: the scanner does not name it), over the toy world model.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    /** The lowest block y. */
    int M_();

    /** The height in blocks. */
    int N_();
}
