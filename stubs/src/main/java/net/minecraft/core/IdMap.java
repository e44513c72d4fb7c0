// Stand-in for Minecraft's IdMap.
package net.minecraft.core;

/** Values with network ids. */
public interface IdMap<T> {
    /** The value's id, or -1 when it has none. */
    int getId(T value);

    int size();
}
