// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Spigot's names), over the toy world model.
package net.minecraft.resources;

import net.minecraft.core.IRegistry;

public final class ResourceKey<T> {
    private static final MinecraftKey ROOT = MinecraftKey.c("root");

    private final MinecraftKey registry;
    private final MinecraftKey location;

    /**
     * Keys aren't interned here as in Minecraft, so the same ids give unequal keys.
     */
    private ResourceKey(MinecraftKey registry, MinecraftKey location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends IRegistry<T>> registry, MinecraftKey location) {
        return new ResourceKey<>(registry.location, location);
    }

    public static <T> ResourceKey<IRegistry<T>> createRegistryKey(MinecraftKey location) {
        return new ResourceKey<>(ROOT, location);
    }

    /** The id of the keyed value. */
    public MinecraftKey a() {
        return location;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
