// Stand-in for Minecraft's internal class of this name (version group 1.18.2), over the toy world model.
package net.minecraft.world.level.border;

import standin.world.ToyLevel;

public final class WorldBorder {
    private final ToyLevel level;

    public WorldBorder(ToyLevel level) {
        this.level = level;
    }

    public double getMinX() {
        // Unclamped here; Minecraft clamps each edge to the absolute maximum world size.
        return level.borderCenterX - level.borderSize / 2;
    }

    public double getMinZ() {
        return level.borderCenterZ - level.borderSize / 2;
    }

    public double getMaxX() {
        return level.borderCenterX + level.borderSize / 2;
    }

    public double getMaxZ() {
        return level.borderCenterZ + level.borderSize / 2;
    }
}
