// Stand-in for Minecraft's internal class of this name (version group 1.17-1.18), over the toy world model.
package net.minecraft.world.level.chunk;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.StructureFeatureManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.StructureSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureManager;
import standin.world.ToyGenerator;

public final class ChunkGenerator {
    private final ToyGenerator generator;
    private final BiomeSource biomeSource;
    private final StructureSettings settings = new StructureSettings();

    public ChunkGenerator(ToyGenerator generator) {
        this.generator = generator;
        this.biomeSource = new BiomeSource(generator);
    }

    public StructureSettings getSettings() {
        return settings;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    public Climate.Sampler climateSampler() {
        return new Climate.Sampler(generator);
    }

    public void createStructures(RegistryAccess registries, StructureFeatureManager features, ChunkAccess chunk,
                                 StructureManager templates, long seed) {
        // Only the chunk is used here; Minecraft's generator places starts from the given seed and
        // registries.
        generator.createStarts(chunk.toy);
    }
}
