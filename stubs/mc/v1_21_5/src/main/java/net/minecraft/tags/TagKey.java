// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.tags;

import net.minecraft.core.IRegistry;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;

public record TagKey<T>(ResourceKey<? extends IRegistry<T>> registry, MinecraftKey location) {
    /** Creates a tag key. */
    public static <T> TagKey<T> a(ResourceKey<? extends IRegistry<T>> registry, MinecraftKey location) {
        return new TagKey<>(registry, location);
    }
}
