// Stand-in for Minecraft's LocalMobCapCalculator.
package net.minecraft.world.level;

import net.minecraft.server.level.ChunkMap;

public class LocalMobCapCalculator {
    public LocalMobCapCalculator(ChunkMap chunkMap) {
    }
}
