// Stand-in for Minecraft's internal class of this name (version group 1.21.7, Spigot's names), over the toy world model.
package net.minecraft.resources;

import java.util.Objects;

/**
 * Keys compare by registry and id here; Minecraft interns each key through a factory and compares
 * by identity.
 */
public final class ResourceKey<T> {
    private final MinecraftKey registry;
    private final MinecraftKey location;

    /** The key of {@code location} in the registry named {@code registry}. */
    public ResourceKey(MinecraftKey registry, MinecraftKey location) {
        this.registry = registry;
        this.location = location;
    }

    /** The id within the registry. */
    public MinecraftKey a() {
        return location;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceKey<?> k && k.registry.equals(registry) && k.location.equals(location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(registry, location);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
