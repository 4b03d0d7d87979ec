// Stand-in for Minecraft's internal class of this name (version group 1.17-1.18), over the toy world model.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.levelgen.feature.StructureFeature;
import net.minecraft.world.level.levelgen.feature.configurations.StructureFeatureConfiguration;
import standin.world.ToyRegistry;

public final class StructureSettings {
    public StructureFeatureConfiguration getConfig(StructureFeature<?> feature) {
        ToyRegistry.StructureSet set = ToyRegistry.set(feature.structure.set());
        return set == null ? null : StructureFeatureConfiguration.of(set);
    }
}
