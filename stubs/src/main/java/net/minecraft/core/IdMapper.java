// Stand-in for Minecraft's IdMapper.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/** Ids in the order the values were added. */
public class IdMapper<T> implements IdMap<T> {
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final List<T> values = new ArrayList<>();

    public synchronized void add(T value) {
        ids.put(value, values.size());
        values.add(value);
    }

    @Override
    public synchronized int getId(T value) {
        return ids.getOrDefault(value, -1);
    }

    @Override
    public synchronized T byId(int id) {
        return id >= 0 && id < values.size() ? values.get(id) : null;
    }

    @Override
    public synchronized int size() {
        return values.size();
    }
}
