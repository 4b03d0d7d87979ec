// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.resources;

/** The key of a registry entry: the registry's id and the entry's id. */
public record ResourceKey<T>(MinecraftKey registry, MinecraftKey location) {
    /** The entry's id. */
    public MinecraftKey a() {
        return location;
    }
}
