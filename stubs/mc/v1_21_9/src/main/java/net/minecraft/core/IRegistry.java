// Stand-in for Minecraft's internal class of this name (version group 1.21.9, Spigot's names), over the toy world model.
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
    private final Map<ResourceKey<T>, T> byKey = new LinkedHashMap<>();
    private final Map<T, MinecraftKey> ids = new IdentityHashMap<>();
    private final Map<String, List<Holder<T>>> tags = new HashMap<>();

    public IRegistry(List<Holder<T>> holders, Map<String, List<String>> tagMembers) {
        Map<String, Holder<T>> byId = new HashMap<>();
        for (Holder<T> holder : holders) {
            ResourceKey<T> key = holder.e().orElseThrow();
            byKey.put(key, holder.a());
            ids.put(holder.a(), key.a());
            byId.put(key.a().toString(), holder);
        }
        tagMembers.forEach((tag, members) -> tags.put(tag, members.stream().map(byId::get).toList()));
    }

    /** The id of a value, or null when it is not registered here. */
    public MinecraftKey b(T value) {
        return ids.get(value);
    }

    /** The holders in a tag, none for an unknown tag. */
    public Iterable<Holder<T>> c(TagKey<T> tag) {
        return tags.getOrDefault(tag.location().toString(), List.of());
    }

    /** Every entry in registration order. */
    public Set<Map.Entry<ResourceKey<T>, T>> k() {
        return Collections.unmodifiableMap(byKey).entrySet();
    }
}
