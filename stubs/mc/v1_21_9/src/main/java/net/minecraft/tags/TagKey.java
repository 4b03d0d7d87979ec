// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Spigot's names), over the toy world model.
package net.minecraft.tags;

import net.minecraft.core.IRegistry;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;

public final class TagKey<T> {
    private final MinecraftKey location;

    private TagKey(MinecraftKey location) {
        this.location = location;
    }

    /** The tag of this id in the given registry. */
    public static <T> TagKey<T> a(ResourceKey<? extends IRegistry<T>> registry, MinecraftKey location) {
        // Drops the registry, which Minecraft's tag keys keep and compare.
        return new TagKey<>(location);
    }

    public MinecraftKey location() {
        return location;
    }
}
