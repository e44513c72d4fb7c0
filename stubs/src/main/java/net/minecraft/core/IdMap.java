// Stand-in for Minecraft's IdMap.
package net.minecraft.core;

public interface IdMap<T> {
    int getId(T value);
}
