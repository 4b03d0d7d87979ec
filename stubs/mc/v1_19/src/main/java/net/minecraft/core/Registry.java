// Stand-in for Minecraft's internal class of this name (version group 1.19-26.3), over the toy world model.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.IntFunction;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;

/** One registry over a toy id list; each entry is created once, so every lookup returns the same object. */
public final class Registry<T> {
    public static final ResourceKey<Registry<Biome>> BIOME_REGISTRY = Registries.BIOME;
    public static final ResourceKey<Registry<Structure>> STRUCTURE_REGISTRY = Registries.STRUCTURE;

    private final List<Holder.Reference<T>> holders = new ArrayList<>();
    private final Map<String, Holder.Reference<T>> byId = new HashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<String, List<String>> tags;

    /** Entry i gets the id ids.get(i) and the value factory.apply(i). */
    public Registry(ResourceKey<? extends Registry<T>> key, List<String> ids, Map<String, List<String>> tags,
                    IntFunction<T> factory) {
        this.tags = tags;
        for (int i = 0; i < ids.size(); i++) {
            Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, new ResourceLocation(ids.get(i))),
                    factory.apply(i));
            holders.add(holder);
            byId.put(ids.get(i), holder);
            byValue.put(holder.value(), holder);
        }
    }

    public Holder.Reference<T> holder(int index) {
        return holders.get(index);
    }

    public Holder.Reference<T> holder(String id) {
        return byId.get(id);
    }

    public List<Holder<T>> holders() {
        return List.copyOf(holders);
    }

    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        List<Holder<T>> members = new ArrayList<>();
        for (String id : tags.getOrDefault(tag.location().toString(), List.of())) members.add(byId.get(id));
        return members;
    }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        // A fresh mutable snapshot on each call, unlike Minecraft's unmodifiable live view of the
        // registry.
        Map<ResourceKey<T>, T> entries = new LinkedHashMap<>();
        for (Holder.Reference<T> holder : holders) entries.put(holder.key(), holder.value());
        return entries.entrySet();
    }

    public Stream<Holder.Reference<T>> listElements() {
        return holders.stream();
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id.toString()));
    }
}
