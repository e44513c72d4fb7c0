// Stand-in for Minecraft's IdMapper.
package net.minecraft.core;

public class IdMapper<T> implements IdMap<T> {
}
