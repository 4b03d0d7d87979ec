// Stand-in for Minecraft's internal class of this name (version group 1.21.7, Spigot's names), over the toy world model.
package net.minecraft.world.level.border;

import standin.world.ToyLevel;

public final class WorldBorder {
    private final ToyLevel toy;

    public WorldBorder(ToyLevel toy) {
        this.toy = toy;
    }

    /** Min x. */
    public double e() {
        // The edges are not clamped here; Minecraft keeps each border edge within the absolute
        // maximum world size.
        return toy.borderCenterX - toy.borderSize / 2;
    }

    /** Min z. */
    public double f() {
        return toy.borderCenterZ - toy.borderSize / 2;
    }

    /** Max x. */
    public double g() {
        return toy.borderCenterX + toy.borderSize / 2;
    }

    /** Max z. */
    public double h() {
        return toy.borderCenterZ + toy.borderSize / 2;
    }
}
