// Stand-in for Minecraft's LevelChunkTicks.
package net.minecraft.world.ticks;

/** No scheduled ticks are kept. */
public class LevelChunkTicks<T> {
}
