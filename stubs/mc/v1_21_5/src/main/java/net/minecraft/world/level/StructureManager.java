// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.world.level;

/** Only passed through: the toy generator reads structures from the chunks themselves. */
public final class StructureManager {
}
