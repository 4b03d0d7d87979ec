// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Holder;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import standin.world.ToyRegistry;

import java.util.List;

/** One object per toy structure set. */
public final class StructureSet {
    private static final MinecraftKey REGISTRY = MinecraftKey.c("minecraft:worldgen/structure_set");
    private static final List<Holder<StructureSet>> ALL =
            ToyRegistry.SETS.stream().map(set -> new StructureSet(set).holder).toList();

    /** An entry of the set: its structure. */
    public record a(Holder<Structure> a) {
    }

    private final List<a> entries;
    private final StructurePlacement placement;
    private final Holder<StructureSet> holder;

    private StructureSet(ToyRegistry.StructureSet toy) {
        this.entries = toy.structures().stream().map(id -> new a(Structure.byId(id).holder())).toList();
        this.placement = new StructurePlacement(toy);
        this.holder = new Holder<>(new ResourceKey<>(REGISTRY, MinecraftKey.c(toy.id())), this);
    }

    public static List<Holder<StructureSet>> holders() {
        return ALL;
    }

    /** The entries. */
    public List<a> a() {
        return entries;
    }

    /** The placement. */
    public StructurePlacement b() {
        return placement;
    }
}
