// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Mojang's name: the scanner does not name it), over the toy world model.
package net.minecraft.world.level;

/** Passed through the generation steps; the toy steps need none of its look-ups. */
public final class StructureManager {
}
