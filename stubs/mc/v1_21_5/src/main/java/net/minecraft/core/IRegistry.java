// Stand-in for Minecraft's internal class of this name (version group 1.21.5), over the toy world model.
package net.minecraft.core;

import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class IRegistry<T> {
    private final Map<ResourceKey<T>, T> entries = new LinkedHashMap<>();
    private final Map<T, MinecraftKey> keys = new IdentityHashMap<>();
    private final Map<MinecraftKey, List<Holder<T>>> tags = new HashMap<>();

    /** Tags map a tag id to the ids of its members. */
    public IRegistry(List<Holder<T>> holders, Map<String, List<String>> tags) {
        Map<String, Holder<T>> byId = new HashMap<>();
        for (Holder<T> holder : holders) {
            ResourceKey<T> key = holder.e().orElseThrow();
            entries.put(key, holder.a());
            keys.put(holder.a(), key.a());
            byId.put(key.a().toString(), holder);
        }
        tags.forEach((tag, members) -> {
            List<Holder<T>> list = new ArrayList<>();
            for (String member : members) list.add(byId.get(member));
            this.tags.put(MinecraftKey.c(tag), List.copyOf(list));
        });
    }

    /** The id of a value, null when it is not registered. */
    public MinecraftKey b(T value) {
        return keys.get(value);
    }

    /** The members of a tag, empty when the tag is unknown. */
    public Iterable<Holder<T>> c(TagKey<T> tag) {
        return tags.getOrDefault(tag.location(), List.of());
    }

    /** All entries in registration order. */
    public Set<Map.Entry<ResourceKey<T>, T>> k() {
        return Collections.unmodifiableMap(entries).entrySet();
    }
}
