// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Spigot's names), over the toy world model.
package net.minecraft.world.level.border;

import standin.world.ToyLevel;

public final class WorldBorder {
    private final ToyLevel level;

    public WorldBorder(ToyLevel level) {
        this.level = level;
    }

    /** Min x. */
    public double c() {
        // Unclamped; Minecraft clamps each bound to the absolute maximum world size.
        return level.borderCenterX - level.borderSize / 2;
    }

    /** Min z. */
    public double d() {
        return level.borderCenterZ - level.borderSize / 2;
    }

    /** Max x. */
    public double e() {
        return level.borderCenterX + level.borderSize / 2;
    }

    /** Max z. */
    public double f() {
        return level.borderCenterZ + level.borderSize / 2;
    }
}
