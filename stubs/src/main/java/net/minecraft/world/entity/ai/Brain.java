// Stand-in for Minecraft's Brain.
package net.minecraft.world.entity.ai;

import net.minecraft.world.entity.ai.memory.MemoryModuleType;

/** A mob's memories; no sensors or behaviours fill them here, so there is never one to erase. */
public class Brain<E> {
    public <U> void eraseMemory(MemoryModuleType<U> type) {
    }
}
