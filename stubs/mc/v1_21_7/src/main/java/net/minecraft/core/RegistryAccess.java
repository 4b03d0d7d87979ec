// Stand-in for Minecraft's internal class of this name (version group 1.21.7, Spigot's names), over the toy world model.
package net.minecraft.core;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.BiomeBase;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class RegistryAccess {
    /** Both dimensions share the registries. */
    public static final RegistryAccess INSTANCE = new RegistryAccess();

    private RegistryAccess() {
    }

    /** The registry under a key. */
    @SuppressWarnings("unchecked")
    public <E> IRegistry<E> f(ResourceKey<? extends IRegistry<? extends E>> key) {
        if (key.equals(Registries.aK)) return (IRegistry<E>) BiomeBase.REGISTRY;
        if (key.equals(Registries.bj)) return (IRegistry<E>) Structure.REGISTRY;
        // Any key other than biome or structure ends here, where Minecraft's registry access also
        // holds blocks, items and the other registries.
        throw new IllegalStateException("Missing registry " + key.a());
    }
}
