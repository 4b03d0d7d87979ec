// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Spigot's names), over the toy world model.
package net.minecraft.resources;

import java.util.regex.Pattern;

public final class MinecraftKey {
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]+");
    private static final Pattern PATH = Pattern.compile("[a-z0-9_./-]+");

    private final String namespace;
    private final String path;

    private MinecraftKey(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** Parses "namespace:path" ("minecraft" when there is no namespace); null when it is not a valid id. */
    public static MinecraftKey c(String id) {
        int colon = id.indexOf(':');
        // An id starting with a colon gives null here, while Minecraft reads it as a path in the
        // minecraft namespace.
        String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = id.substring(colon + 1);
        if (!NAMESPACE.matcher(namespace).matches() || !PATH.matcher(path).matches()) return null;
        return new MinecraftKey(namespace, path);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MinecraftKey k && namespace.equals(k.namespace) && path.equals(k.path);
    }

    @Override
    public int hashCode() {
        return namespace.hashCode() * 31 + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
