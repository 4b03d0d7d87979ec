// Stand-in for Minecraft's internal class of this name (version group 1.21.7, Spigot's names), over the toy world model.
package net.minecraft.world.level.levelgen.structure;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.IRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import standin.world.ToyRegistry;

public final class Structure {
    private static final Map<String, Structure> ALL = new LinkedHashMap<>();

    static {
        for (ToyRegistry.Structure structure : ToyRegistry.STRUCTURES) ALL.put(structure.id(), new Structure(structure.id()));
    }

    public static final IRegistry<Structure> REGISTRY =
            new IRegistry<>(ALL.values().stream().map(s -> s.holder).toList(), ToyRegistry.STRUCTURE_TAGS);

    /** The toy structure id. */
    public final String id;
    public final Holder<Structure> holder;

    private Structure(String id) {
        this.id = id;
        this.holder = new Holder<>(new ResourceKey<>(Registries.bj.a(), MinecraftKey.c(id)), this);
    }

    /** The one structure object of a toy structure id. */
    public static Structure of(String id) {
        return ALL.get(id);
    }
}
