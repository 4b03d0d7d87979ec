// Stand-in for Minecraft's internal class of this name (version group 1.18.2), over the toy world model.
package net.minecraft.world.level.chunk;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.StructureFeatureManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.feature.ConfiguredStructureFeature;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureManager;
import standin.world.ToyGenerator;
import standin.world.ToyRegistry;

public class ChunkGenerator {
    private final ToyGenerator generator;
    private final BiomeSource biomeSource;
    private final List<Holder<StructureSet>> structureSets;

    public ChunkGenerator(ToyGenerator generator) {
        this.generator = generator;
        this.biomeSource = new BiomeSource(generator);
        this.structureSets = ToyRegistry.SETS.stream()
                .map(set -> Holder.direct(new StructureSet(set.structures().stream()
                        .map(id -> new StructureSet.StructureSelectionEntry(
                                Holder.<ConfiguredStructureFeature<?, ?>>direct(ConfiguredStructureFeature.byId(id))))
                        .toList(), new StructurePlacement(set))))
                .toList();
    }

    /** The toy generator behind this facade, for the placement facade. */
    public ToyGenerator toy() {
        return generator;
    }

    public Stream<Holder<StructureSet>> possibleStructureSets() {
        return structureSets.stream();
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    public Climate.Sampler climateSampler() {
        return new Climate.Sampler(generator);
    }

    /** Puts the starts the generator places in this chunk into it. */
    public void createStructures(RegistryAccess registries, StructureFeatureManager features, ChunkAccess chunk,
                                 StructureManager templates, long seed) {
        // Ignores every argument but the chunk, unlike Minecraft, whose generator uses the
        // registries, structure managers and seed passed in.
        generator.createStarts(chunk.chunk);
    }
}
