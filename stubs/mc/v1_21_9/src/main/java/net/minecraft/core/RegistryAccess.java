// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Mojang's name: the scanner does not name it), over the toy world model.
package net.minecraft.core;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.BiomeBase;
import net.minecraft.world.level.levelgen.structure.Structure;
import standin.world.ToyRegistry;

public final class RegistryAccess {
    /** Both dimensions share the registries. */
    public static final RegistryAccess INSTANCE = new RegistryAccess();

    private final IRegistry<BiomeBase> biomes = new IRegistry<>(BiomeBase.holders(), ToyRegistry.BIOME_TAGS);
    private final IRegistry<Structure> structures = new IRegistry<>(Structure.holders(), ToyRegistry.STRUCTURE_TAGS);

    private RegistryAccess() {
    }

    /** The registry with this key; throws for a registry the stand-in does not have. */
    @SuppressWarnings("unchecked")
    public <T> IRegistry<T> f(ResourceKey<? extends IRegistry<T>> key) {
        Object k = key;
        if (k == Registries.aN) return (IRegistry<T>) biomes;
        if (k == Registries.bm) return (IRegistry<T>) structures;
        // The structure set key in Registries also throws here, though Minecraft's server
        // registries include structure sets.
        throw new IllegalStateException("Missing registry " + key);
    }
}
