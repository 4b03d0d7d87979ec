// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.world.level.chunk;

/** Makes a chunk's block and biome storage; toy chunks bring their own. */
public final class PalettedContainerFactory {
}
