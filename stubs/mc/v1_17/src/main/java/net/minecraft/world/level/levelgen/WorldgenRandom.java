// Stand-in for Minecraft's internal class of this name (version group 1.17-1.18), over the toy world model.
package net.minecraft.world.level.levelgen;

import java.util.Random;

/** Stand-in: the toy placement draws its own randomness, so this is only passed along. */
public final class WorldgenRandom extends Random {
}
