// Stand-in for Minecraft's IdMapper.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Map;

/** Hands out ids in the order values are first seen. */
public class IdMapper<T> implements IdMap<T> {
    private final Map<T, Integer> ids = new IdentityHashMap<>();

    @Override
    public synchronized int getId(T value) {
        return ids.computeIfAbsent(value, v -> ids.size());
    }
}
