// Stand-in for the Paper API's org.bukkit.generator.ChunkGenerator: a custom world generator (none in the stand-in).
package org.bukkit.generator;

public abstract class ChunkGenerator {
}
