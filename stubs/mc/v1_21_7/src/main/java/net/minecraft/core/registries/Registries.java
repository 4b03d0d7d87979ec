// Stand-in for Minecraft's internal class of this name (version group 1.21.7, Spigot's names), over the toy world model.
package net.minecraft.core.registries;

import net.minecraft.core.IRegistry;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.BiomeBase;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class Registries {
    /** The biome registry. */
    public static final ResourceKey<IRegistry<BiomeBase>> aK = root("worldgen/biome");
    /** The structure registry. */
    public static final ResourceKey<IRegistry<Structure>> bj = root("worldgen/structure");

    private Registries() {
    }

    private static <T> ResourceKey<IRegistry<T>> root(String path) {
        return new ResourceKey<>(MinecraftKey.c("minecraft:root"), MinecraftKey.c("minecraft:" + path));
    }
}
