/*
 * Exposes 26.2-era regeneration by extending InPlaceRegeneration1_21_11, adding only a private
 * constructor.
 */
package engineer.skyouo.plugins.naturerevive.spigot.nms;

/** Regenerates chunks in place for 26.1.2, whose calls are those of 1.21.11: capture, prepare, Scratch and apply are inherited. */
final class InPlaceRegeneration26_1_2 extends InPlaceRegeneration1_21_11 {

    private InPlaceRegeneration26_1_2() {
    }
}
