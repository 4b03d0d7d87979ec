// Stand-in for Minecraft's internal class of this name (version group 1.18.2), over the toy world model.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        // Equal only by identity; Minecraft's direct holders compare by value.
        return () -> value;
    }
}
