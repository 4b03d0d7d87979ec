// Stand-in for Minecraft's internal class of this name (version group 1.21.7, Spigot's names), over the toy world model.
package net.minecraft.world.level;

/** Passed through to the generator; the toy generator needs nothing from it. */
public final class StructureManager {
}
