// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import standin.world.ToyGenerator;
import standin.world.ToyRegistry;

public final class ChunkGeneratorStructureState {
    public final ToyGenerator toy;

    public ChunkGeneratorStructureState(ToyGenerator toy) {
        this.toy = toy;
    }

    public List<Holder<StructureSet>> possibleStructureSets() {
        return RegistryAccess.STRUCTURE_SETS.holders();
    }

    public List<StructurePlacement> getPlacementsForStructure(Holder<Structure> structure) {
        // Scans every set on each call, where Minecraft's looks the list up in a map it builds
        // once.
        List<StructurePlacement> placements = new ArrayList<>();
        for (Holder<StructureSet> set : possibleStructureSets()) {
            if (set.value().toy.structures().contains(structure.value().toy.id())) placements.add(set.value().placement());
        }
        return placements;
    }

    /** A placement that knows the key of its structure set. */
    public static final class KeyedRandomSpreadStructurePlacement extends StructurePlacement {
        public final ResourceKey<StructureSet> key;

        public KeyedRandomSpreadStructurePlacement(ToyRegistry.StructureSet set, ResourceKey<StructureSet> key) {
            super(set);
            this.key = key;
        }
    }
}
