// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Spigot's names), over the toy world model.
package net.minecraft.core.registries;

import net.minecraft.core.IRegistry;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.level.biome.BiomeBase;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/**
 * This stub declares only four registry keys, whereas Minecraft's Registries holds a key for every
 * built-in registry.
 */
public final class Registries {
    /** Biomes. */
    public static final ResourceKey<IRegistry<BiomeBase>> aN = ResourceKey.createRegistryKey(MinecraftKey.c("worldgen/biome"));
    /** Structures. */
    public static final ResourceKey<IRegistry<Structure>> bm = ResourceKey.createRegistryKey(MinecraftKey.c("worldgen/structure"));
    public static final ResourceKey<IRegistry<StructureSet>> STRUCTURE_SET =
            ResourceKey.createRegistryKey(MinecraftKey.c("worldgen/structure_set"));
    public static final ResourceKey<IRegistry<WorldServer>> DIMENSION = ResourceKey.createRegistryKey(MinecraftKey.c("dimension"));

    private Registries() {
    }
}
