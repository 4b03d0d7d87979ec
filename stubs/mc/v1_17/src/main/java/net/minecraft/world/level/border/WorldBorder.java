// Stand-in for Minecraft's internal class of this name (version group 1.17-1.18), over the toy world model.
package net.minecraft.world.level.border;

import standin.world.ToyLevel;

public final class WorldBorder {
    private final ToyLevel toy;

    public WorldBorder(ToyLevel toy) {
        this.toy = toy;
    }

    /**
     * Unclamped here; Minecraft clamps each edge to the absolute max world size.
     */
    public double getMinX() {
        return toy.borderCenterX - toy.borderSize / 2;
    }

    public double getMinZ() {
        return toy.borderCenterZ - toy.borderSize / 2;
    }

    public double getMaxX() {
        return toy.borderCenterX + toy.borderSize / 2;
    }

    public double getMaxZ() {
        return toy.borderCenterZ + toy.borderSize / 2;
    }
}
