// Stand-in for Minecraft's internal class of this name (version group 1.21.7, Spigot's names), over the toy world model.
package net.minecraft.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public final class IRegistry<T> {
    private final Map<ResourceKey<T>, T> entries = new LinkedHashMap<>();
    private final Map<String, Holder<T>> byId = new HashMap<>();
    private final Map<T, MinecraftKey> ids = new IdentityHashMap<>();
    private final Map<String, List<String>> tags;

    /** A registry of the given holders, in order; tags map a tag id to member ids. */
    public IRegistry(List<Holder<T>> holders, Map<String, List<String>> tags) {
        for (Holder<T> holder : holders) {
            ResourceKey<T> key = holder.e().orElseThrow();
            entries.put(key, holder.a());
            byId.put(key.a().toString(), holder);
            ids.put(holder.a(), key.a());
        }
        this.tags = tags;
    }

    /** The id of a value, null when it is not registered. */
    public MinecraftKey b(T value) {
        return ids.get(value);
    }

    /** The members of a tag, none for an unknown tag. */
    public Iterable<Holder<T>> c(TagKey<T> tag) {
        // A tag member id with no registered holder gives a null element here; Minecraft's tags
        // hold only registered entries.
        return tags.getOrDefault(tag.location().toString(), List.of()).stream().map(byId::get).toList();
    }

    /** Every entry, in registration order. */
    public Set<Map.Entry<ResourceKey<T>, T>> k() {
        return Collections.unmodifiableMap(entries).entrySet();
    }
}
