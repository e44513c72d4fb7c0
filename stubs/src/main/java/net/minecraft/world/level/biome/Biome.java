// Stand-in for Minecraft's Biome.
package net.minecraft.world.level.biome;

/** Biomes carry nothing here but their registry key and tags. */
public final class Biome {
}
