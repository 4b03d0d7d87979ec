// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Mojang's name: the scanner does not name it), over the toy world model.
package net.minecraft.world.level.chunk;

/** Makes the block and biome containers of chunk sections; the toy sections need no configuration. */
public final class PalettedContainerFactory {
}
