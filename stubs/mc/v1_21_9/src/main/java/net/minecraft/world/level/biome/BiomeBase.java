// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Spigot's names), over the toy world model.
package net.minecraft.world.level.biome;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import standin.world.ToyRegistry;

public final class BiomeBase {
    /** One biome object and holder per toy biome id, for the whole JVM. */
    private static final List<Holder<BiomeBase>> HOLDERS = IntStream.range(0, ToyRegistry.BIOMES.size())
            .mapToObj(id -> new Holder<>(ResourceKey.create(Registries.aN, MinecraftKey.c(ToyRegistry.BIOMES.get(id))),
                    new BiomeBase(id)))
            .toList();

    private final int id;

    private BiomeBase(int id) {
        this.id = id;
    }

    /** The toy biome id. */
    public int id() {
        return id;
    }

    public static Holder<BiomeBase> holder(int id) {
        return HOLDERS.get(id);
    }

    public static List<Holder<BiomeBase>> holders() {
        return HOLDERS;
    }
}
