// Stand-in for Minecraft's Registry.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A registry of holders by key, each with its tags; ids in the order they were registered. */
public class Registry<T> implements IdMap<T> {
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final List<Holder.Reference<T>> byId = new ArrayList<>();

    @SafeVarargs
    public final Holder.Reference<T> register(ResourceKey<T> key, T value, TagKey<T>... tags) {
        Holder.Reference<T> holder = new Holder.Reference<>(key, value, Set.of(tags));
        byKey.put(key, holder);
        byId.add(holder);
        return holder;
    }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        Holder.Reference<T> holder = byKey.get(key);
        if (holder == null) throw new IllegalStateException("Missing key in registry: " + key);
        return holder;
    }

    public T getOrThrow(ResourceKey<T> key) {
        return getHolderOrThrow(key).value();
    }

    @Override
    public int getId(T value) {
        for (int id = 0; id < byId.size(); id++) {
            if (byId.get(id).value() == value) return id;
        }
        return -1;
    }

    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id).value() : null;
    }

    @Override
    public int size() {
        return byId.size();
    }

    public IdMap<Holder<T>> asHolderIdMap() {
        return new IdMap<>() {
            @Override
            public int getId(Holder<T> holder) {
                return Registry.this.getId(holder.value());
            }

            @Override
            public int size() {
                return byId.size();
            }
        };
    }
}
