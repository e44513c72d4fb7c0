// Stand-in for Minecraft's CompoundTag.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

/** Named values: strings, numbers, long arrays and nested tags; a missing or mistyped key reads as empty. */
public class CompoundTag implements Tag {
    private final Map<String, Object> tags = new HashMap<>();

    public void put(String key, Tag value) {
        tags.put(key, value);
    }

    public void putString(String key, String value) {
        tags.put(key, value);
    }

    public void putInt(String key, int value) {
        tags.put(key, value);
    }

    public void putLong(String key, long value) {
        tags.put(key, value);
    }

    /**
     * Stores a copy, so later changes to the caller's array miss the tag; the game keeps the
     * array.
     */
    public void putLongArray(String key, long[] value) {
        tags.put(key, value.clone());
    }

    public java.util.Set<String> getAllKeys() {
        return tags.keySet();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public String getString(String key) {
        return tags.get(key) instanceof String s ? s : "";
    }

    public int getInt(String key) {
        return tags.get(key) instanceof Integer i ? i : 0;
    }

    public long getLong(String key) {
        return tags.get(key) instanceof Long l ? l : 0L;
    }

    public long[] getLongArray(String key) {
        return tags.get(key) instanceof long[] a ? a : new long[0];
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under the key when its entries are of the given type (only compounds are typed here). */
    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (type != TAG_COMPOUND || list.stream().allMatch(CompoundTag.class::isInstance))) {
            return list;
        }
        return new ListTag();
    }
}
