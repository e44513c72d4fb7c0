// Stand-in for Minecraft's IdMapper.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Map;

/** Ids in the order the values were added. */
public class IdMapper<T> implements IdMap<T> {
    private final Map<T, Integer> ids = new IdentityHashMap<>();

    public synchronized void add(T value) {
        ids.put(value, ids.size());
    }

    @Override
    public synchronized int getId(T value) {
        return ids.getOrDefault(value, -1);
    }

    @Override
    public synchronized int size() {
        return ids.size();
    }
}
