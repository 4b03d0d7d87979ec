// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.world.level.border;

import standin.world.ToyLevel;

/** Reads the toy level's border on every call. */
public final class WorldBorder {
    private final ToyLevel level;

    public WorldBorder(ToyLevel level) {
        this.level = level;
    }

    /** Min X. */
    public double e() {
        // The result is not clamped to the world's size limit, unlike Minecraft's border.
        return level.borderCenterX - level.borderSize / 2;
    }

    /** Min Z. */
    public double f() {
        return level.borderCenterZ - level.borderSize / 2;
    }

    /** Max X. */
    public double g() {
        return level.borderCenterX + level.borderSize / 2;
    }

    /** Max Z. */
    public double h() {
        return level.borderCenterZ + level.borderSize / 2;
    }
}
