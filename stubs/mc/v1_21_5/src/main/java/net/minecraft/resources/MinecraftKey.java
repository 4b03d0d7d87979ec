// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.resources;

/** A namespaced id such as minecraft:plains. */
public record MinecraftKey(String namespace, String path) {
    /** Parses an id, defaulting the namespace to minecraft; null when it holds invalid characters. */
    public static MinecraftKey c(String id) {
        int colon = id.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = id.substring(colon + 1);
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) return null;
        return new MinecraftKey(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
