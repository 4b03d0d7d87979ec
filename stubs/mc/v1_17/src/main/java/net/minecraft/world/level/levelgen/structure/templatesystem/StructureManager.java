// Stand-in for Minecraft's internal class of this name (version group 1.17-1.18), over the toy world model.
package net.minecraft.world.level.levelgen.structure.templatesystem;

/** Stand-in: the toy structures have no templates, so nothing is kept here. */
public final class StructureManager {
}
