// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Holder;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import standin.world.ToyRegistry;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One object per toy structure, shared by every path that yields a structure. */
public final class Structure {
    private static final Map<String, Structure> ALL = new LinkedHashMap<>();
    private static final MinecraftKey REGISTRY = MinecraftKey.c("minecraft:worldgen/structure");

    static {
        for (ToyRegistry.Structure structure : ToyRegistry.STRUCTURES) ALL.put(structure.id(), new Structure(structure));
    }

    private final ToyRegistry.Structure toy;
    private final Holder<Structure> holder;

    private Structure(ToyRegistry.Structure toy) {
        this.toy = toy;
        this.holder = new Holder<>(new ResourceKey<>(REGISTRY, MinecraftKey.c(toy.id())), this);
    }

    public static Structure byId(String id) {
        return ALL.get(id);
    }

    public static List<Holder<Structure>> holders() {
        return ALL.values().stream().map(Structure::holder).toList();
    }

    public ToyRegistry.Structure toy() {
        return toy;
    }

    public Holder<Structure> holder() {
        return holder;
    }
}
