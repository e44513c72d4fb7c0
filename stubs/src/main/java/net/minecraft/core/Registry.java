// Stand-in for Minecraft's Registry.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A registry of holders by key, each with its tags. */
public class Registry<T> {
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();

    @SafeVarargs
    public final Holder.Reference<T> register(ResourceKey<T> key, T value, TagKey<T>... tags) {
        Holder.Reference<T> holder = new Holder.Reference<>(key, value, Set.of(tags));
        byKey.put(key, holder);
        return holder;
    }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        Holder.Reference<T> holder = byKey.get(key);
        if (holder == null) throw new IllegalStateException("Missing key in registry: " + key);
        return holder;
    }

    public IdMap<Holder<T>> asHolderIdMap() {
        return new IdMap<>() {
        };
    }
}
