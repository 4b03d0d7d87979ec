// Stand-in for Minecraft's internal class of this name (version group 1.18.2), over the toy world model.
package net.minecraft.world.level.levelgen.feature;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.world.ToyRegistry;

/** One object per toy structure id, so every path hands out the same instance. */
public final class ConfiguredStructureFeature<FC, F> {
    private static final Map<String, ConfiguredStructureFeature<?, ?>> STRUCTURES = new LinkedHashMap<>();

    static {
        for (ToyRegistry.Structure structure : ToyRegistry.STRUCTURES) {
            STRUCTURES.put(structure.id(), new ConfiguredStructureFeature<>(structure.id()));
        }
    }

    private final String id;

    private ConfiguredStructureFeature(String id) {
        this.id = id;
    }

    public static ConfiguredStructureFeature<?, ?> byId(String id) {
        return STRUCTURES.get(id);
    }

    @Override
    public String toString() {
        return id;
    }
}
