// Stand-in for Minecraft's internal class of this name (version group 1.21.7, Spigot's names), over the toy world model.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import standin.world.ToyRegistry;

public final class StructureSet {
    private static final List<Holder<StructureSet>> ALL = ToyRegistry.SETS.stream().map(s -> new StructureSet(s).holder).toList();

    private final Holder<StructureSet> holder;
    private final List<a> structures;
    private final StructurePlacement placement;

    private StructureSet(ToyRegistry.StructureSet set) {
        this.holder = new Holder<>(new ResourceKey<>(MinecraftKey.c("minecraft:worldgen/structure_set"), MinecraftKey.c(set.id())), this);
        this.structures = set.structures().stream().map(id -> new a(Structure.of(id).holder)).toList();
        this.placement = new StructurePlacement(set);
    }

    /** Every structure set, one object each. */
    public static List<Holder<StructureSet>> all() {
        return ALL;
    }

    /** The structures of the set. */
    public List<a> a() {
        return structures;
    }

    /** The placement. */
    public StructurePlacement b() {
        return placement;
    }

    /** An entry of the set. */
    public static final class a {
        private final Holder<Structure> structure;

        public a(Holder<Structure> structure) {
            this.structure = structure;
        }

        /** The structure. */
        public Holder<Structure> a() {
            return structure;
        }
    }
}
