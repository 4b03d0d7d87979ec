// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.resources;

/** The older name of {@link Identifier}; both name the same kind of id. */
public final class ResourceLocation extends Identifier {
    public ResourceLocation(String id) {
        super(id);
    }

    public static ResourceLocation tryParse(String id) {
        return valid(id) ? new ResourceLocation(id) : null;
    }
}
