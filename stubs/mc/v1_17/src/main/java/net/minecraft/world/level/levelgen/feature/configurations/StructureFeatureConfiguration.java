// Stand-in for Minecraft's internal class of this name (version group 1.17-1.18), over the toy world model.
package net.minecraft.world.level.levelgen.feature.configurations;

import standin.world.ToyRegistry;

import java.util.Map;
import java.util.stream.Collectors;

public final class StructureFeatureConfiguration {
    private static final Map<String, StructureFeatureConfiguration> BY_SET = ToyRegistry.SETS.stream()
            .collect(Collectors.toUnmodifiableMap(ToyRegistry.StructureSet::id, StructureFeatureConfiguration::new));

    /** Stand-in: the toy structure set this placement stands for. */
    public final ToyRegistry.StructureSet set;

    private StructureFeatureConfiguration(ToyRegistry.StructureSet set) {
        this.set = set;
    }

    /** Stand-in: the one placement facade of a toy structure set. */
    public static StructureFeatureConfiguration of(ToyRegistry.StructureSet set) {
        return BY_SET.get(set.id());
    }
}
