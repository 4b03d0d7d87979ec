// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Spigot's names), over the toy world model.
package net.minecraft.world.level.levelgen.structure;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import standin.world.ToyRegistry;

public final class Structure {
    /** One structure object and holder per toy structure id, for the whole JVM. */
    private static final Map<String, Holder<Structure>> HOLDERS = new LinkedHashMap<>();

    static {
        for (ToyRegistry.Structure s : ToyRegistry.STRUCTURES) {
            HOLDERS.put(s.id(), new Holder<>(ResourceKey.create(Registries.bm, MinecraftKey.c(s.id())), new Structure(s.id())));
        }
    }

    private final String id;

    private Structure(String id) {
        this.id = id;
    }

    /** The toy structure id. */
    public String id() {
        return id;
    }

    public static Structure byId(String id) {
        return HOLDERS.get(id).a();
    }

    public static Holder<Structure> holder(String id) {
        return HOLDERS.get(id);
    }

    public static List<Holder<Structure>> holders() {
        return List.copyOf(HOLDERS.values());
    }
}
