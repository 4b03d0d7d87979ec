// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.world.level.levelgen.structure;

import standin.world.ToyRegistry;

/** A structure; one object per toy structure, held by the structure registry. */
public final class Structure {
    public final ToyRegistry.Structure toy;

    public Structure(ToyRegistry.Structure toy) {
        this.toy = toy;
    }
}
