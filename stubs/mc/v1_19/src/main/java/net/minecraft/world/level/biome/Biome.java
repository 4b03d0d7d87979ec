// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.world.level.biome;

/** A biome; one object per toy biome id, held by the biome registry. */
public final class Biome {
    public final int id;

    public Biome(int id) {
        this.id = id;
    }
}
