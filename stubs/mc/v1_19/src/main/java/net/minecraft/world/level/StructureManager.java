// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.world.level;

/** A level's structure access; the toy generator needs nothing from it. */
public final class StructureManager {
}
