// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import standin.world.ToyRegistry;

/** Structures sharing one placement; one object per toy structure set. */
public final class StructureSet {
    public final ToyRegistry.StructureSet toy;
    private final StructurePlacement placement;

    public StructureSet(ToyRegistry.StructureSet toy) {
        this.toy = toy;
        // Every set gets this one placement type built from its toy id, whereas Minecraft's set
        // holds whatever placement its data defines.
        this.placement = new ChunkGeneratorStructureState.KeyedRandomSpreadStructurePlacement(toy,
                ResourceKey.create(Registries.STRUCTURE_SET, new ResourceLocation(toy.id())));
    }

    public List<StructureSelectionEntry> structures() {
        return toy.structures().stream()
                .map(id -> new StructureSelectionEntry(RegistryAccess.STRUCTURES.holder(id))).toList();
    }

    public StructurePlacement placement() {
        return placement;
    }

    public record StructureSelectionEntry(Holder<Structure> structure) {
    }
}
