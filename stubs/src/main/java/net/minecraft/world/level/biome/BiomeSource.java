// Stand-in for Minecraft's BiomeSource.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

/** The biome at quart coordinates (blocks / 4). */
@FunctionalInterface
public interface BiomeSource {
    /**
     * This stub takes no climate sampler, unlike Minecraft's getNoiseBiome.
     */
    Holder<Biome> getNoiseBiome(int x, int y, int z);
}
