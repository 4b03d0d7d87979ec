// Stand-in for Minecraft's internal class of this name (version group 1.17-1.18), over the toy world model.
package net.minecraft.resources;

public final class ResourceLocation {
    private final String id;

    public ResourceLocation(String id) {
        // Kept as the raw string; Minecraft splits, validates and compares ids by value.
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
