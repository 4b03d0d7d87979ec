// Stand-in for Minecraft's internal class of this name (version group 1.21.7, Spigot's names), over the toy world model.
package net.minecraft.world.level.biome;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.Holder;
import net.minecraft.core.IRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import standin.world.ToyRegistry;

public final class BiomeBase {
    private static final List<BiomeBase> ALL = IntStream.range(0, ToyRegistry.BIOMES.size()).mapToObj(BiomeBase::new).toList();
    public static final IRegistry<BiomeBase> REGISTRY =
            new IRegistry<>(ALL.stream().map(b -> b.holder).toList(), ToyRegistry.BIOME_TAGS);

    /** The toy biome id. */
    public final int id;
    public final Holder<BiomeBase> holder;

    private BiomeBase(int id) {
        this.id = id;
        this.holder = new Holder<>(new ResourceKey<>(Registries.aK.a(), MinecraftKey.c(ToyRegistry.BIOMES.get(id))), this);
    }

    /** The one biome object of a toy biome id. */
    public static BiomeBase of(int id) {
        return ALL.get(id);
    }
}
