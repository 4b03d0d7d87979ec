// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Spigot's names), over the toy world model.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import standin.world.ToyRegistry;

public final class StructureSet {
    /** One set object and holder per toy structure set, for the whole JVM. */
    private static final List<Holder<StructureSet>> HOLDERS = ToyRegistry.SETS.stream()
            .map(set -> new Holder<>(ResourceKey.create(Registries.STRUCTURE_SET, MinecraftKey.c(set.id())),
                    new StructureSet(set)))
            .toList();

    private final List<a> entries;
    private final StructurePlacement placement;

    private StructureSet(ToyRegistry.StructureSet set) {
        this.entries = set.structures().stream().map(id -> new a(Structure.holder(id))).toList();
        this.placement = new StructurePlacement(set);
    }

    /** The structures of the set. */
    public List<a> a() {
        return entries;
    }

    /** The placement. */
    public StructurePlacement b() {
        return placement;
    }

    public static List<Holder<StructureSet>> holders() {
        return HOLDERS;
    }

    /** One structure of a set. */
    public static final class a {
        private final Holder<Structure> structure;

        a(Holder<Structure> structure) {
            this.structure = structure;
        }

        /** The structure. */
        public Holder<Structure> a() {
            return structure;
        }
    }
}
