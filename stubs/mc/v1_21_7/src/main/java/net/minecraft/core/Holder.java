// Stand-in for Minecraft's internal class of this name (version group 1.21.7, Spigot's names), over the toy world model.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public final class Holder<T> {
    private final ResourceKey<T> key;
    private final T value;

    public Holder(ResourceKey<T> key, T value) {
        this.key = key;
        this.value = value;
    }

    /** The value. */
    public T a() {
        return value;
    }

    /** The registry key of the value. */
    public Optional<ResourceKey<T>> e() {
        return Optional.ofNullable(key);
    }
}
