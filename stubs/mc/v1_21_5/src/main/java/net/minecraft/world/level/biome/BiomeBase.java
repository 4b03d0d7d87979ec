// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import standin.world.ToyRegistry;

import java.util.ArrayList;
import java.util.List;

/** One object per toy biome id, shared by every path that yields a biome. */
public final class BiomeBase {
    private static final List<BiomeBase> ALL = new ArrayList<>();
    private static final MinecraftKey REGISTRY = MinecraftKey.c("minecraft:worldgen/biome");

    static {
        for (int id = 0; id < ToyRegistry.BIOMES.size(); id++) ALL.add(new BiomeBase(id));
    }

    private final int id;
    private final Holder<BiomeBase> holder;

    private BiomeBase(int id) {
        this.id = id;
        this.holder = new Holder<>(new ResourceKey<>(REGISTRY, MinecraftKey.c(ToyRegistry.BIOMES.get(id))), this);
    }

    public static BiomeBase byId(int id) {
        return ALL.get(id);
    }

    public static List<Holder<BiomeBase>> holders() {
        return ALL.stream().map(BiomeBase::holder).toList();
    }

    /** The toy biome id. */
    public int id() {
        return id;
    }

    public Holder<BiomeBase> holder() {
        return holder;
    }
}
