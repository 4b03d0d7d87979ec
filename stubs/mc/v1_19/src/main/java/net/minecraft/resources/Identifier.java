// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.resources;

import java.util.regex.Pattern;

/** A namespaced id such as minecraft:plains; a bare path gets the minecraft namespace. */
public class Identifier {
    private static final Pattern VALID = Pattern.compile("([a-z0-9_.-]+:)?[a-z0-9_./-]+");
    private final String id;

    public Identifier(String id) {
        // Throws IllegalArgumentException here; Minecraft throws its own ResourceLocationException
        // for an invalid id.
        if (!VALID.matcher(id).matches()) throw new IllegalArgumentException("Invalid id: " + id);
        this.id = id.contains(":") ? id : "minecraft:" + id;
    }

    public static Identifier tryParse(String id) {
        return valid(id) ? new Identifier(id) : null;
    }

    protected static boolean valid(String id) {
        return id != null && VALID.matcher(id).matches();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Identifier that && id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
