// Stand-in for Minecraft's IdMap.
package net.minecraft.core;

/** Values with network ids; nothing is sent as bytes here, so no id is ever asked for. */
public interface IdMap<T> {
}
