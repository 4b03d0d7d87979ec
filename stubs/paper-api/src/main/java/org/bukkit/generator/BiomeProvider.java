// Stand-in for the Paper API's org.bukkit.generator.BiomeProvider: a custom biome source (none in the stand-in).
package org.bukkit.generator;

public abstract class BiomeProvider {
}
