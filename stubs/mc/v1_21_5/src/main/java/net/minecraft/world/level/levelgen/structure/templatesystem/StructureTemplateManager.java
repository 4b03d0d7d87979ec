// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.world.level.levelgen.structure.templatesystem;

/** Only passed through: the toy world has no structure templates. */
public final class StructureTemplateManager {
}
