// Stand-in for Minecraft's internal class of this name (version group 1.18.2), over the toy world model.
package net.minecraft.world.level;

/** Passed through to structure generation; the toy generator needs nothing from it. */
public final class StructureFeatureManager {
}
