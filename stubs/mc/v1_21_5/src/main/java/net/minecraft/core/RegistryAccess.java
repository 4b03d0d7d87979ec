// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.core;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.BiomeBase;
import net.minecraft.world.level.levelgen.structure.Structure;
import standin.world.ToyRegistry;

/** The registries shared by both dimensions. */
public final class RegistryAccess {
    public static final RegistryAccess INSTANCE = new RegistryAccess();

    private final IRegistry<BiomeBase> biomes = new IRegistry<>(BiomeBase.holders(), ToyRegistry.BIOME_TAGS);
    private final IRegistry<Structure> structures = new IRegistry<>(Structure.holders(), ToyRegistry.STRUCTURE_TAGS);

    private RegistryAccess() {
    }

    /** The registry under a key; throws for a registry the toy world does not have. */
    @SuppressWarnings("unchecked")
    public <T> IRegistry<T> f(ResourceKey<? extends IRegistry<T>> key) {
        // Only the biome and structure registries exist here; Minecraft's access holds many more.
        if (key.equals(Registries.aG)) return (IRegistry<T>) biomes;
        if (key.equals(Registries.be)) return (IRegistry<T>) structures;
        throw new IllegalStateException("Missing registry: " + key.a());
    }
}
