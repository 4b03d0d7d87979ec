// Stand-in for Minecraft's internal class of this name (version group 1.18.2), over the toy world model.
package net.minecraft.world.level.levelgen.blending;

/** Only a parameter type of the ProtoChunk constructor; the scanners pass null. */
public final class BlendingData {
    private BlendingData() {
    }
}
