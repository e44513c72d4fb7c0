// Stand-in for Minecraft's SectionPos.
package net.minecraft.core;

import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;

public record SectionPos(int x, int y, int z) {
    public static SectionPos of(ChunkPos chunk, int y) {
        return new SectionPos(chunk.x, y, chunk.z);
    }

    public static int blockToSectionCoord(int coord) {
        return coord >> 4;
    }

    public static int blockToSectionCoord(double coord) {
        return Mth.floor(coord) >> 4;
    }
}
