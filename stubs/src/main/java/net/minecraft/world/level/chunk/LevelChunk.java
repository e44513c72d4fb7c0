// Stand-in for Minecraft's LevelChunk.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.blending.BlendingData;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.ticks.LevelChunkTicks;

/** A chunk of a level. Without sections of its own it shows the level's blocks and biomes. */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;

    public LevelChunk(Level level, ChunkPos pos) {
        this(level, pos, UpgradeData.EMPTY, new LevelChunkTicks<>(), new LevelChunkTicks<>(), 0L, null, null, null);
    }

    public LevelChunk(Level level, ChunkPos pos, UpgradeData data, LevelChunkTicks<Block> blockTicks,
                      LevelChunkTicks<Fluid> fluidTicks, long inhabitedTime, LevelChunkSection[] sections,
                      PostLoadProcessor postLoad, BlendingData blendingData) {
        // Only level, position and sections are kept, and the other arguments are ignored.
        this.level = level;
        this.pos = pos;
        this.sections = sections;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public Level getLevel() {
        return level;
    }

    private LevelChunkSection section(int y) {
        int index = (y - level.getMinBuildHeight()) >> 4;
        return index < 0 || index >= sections.length ? null : sections[index];
    }

    public BlockState getBlockState(BlockPos at) {
        // With null sections this reads the level's blocks, where Minecraft's chunk fills missing
        // sections with air.
        if (sections == null) return level.getBlockState(at);
        LevelChunkSection section = section(at.getY());
        return section == null ? net.minecraft.world.level.block.Blocks.AIR.defaultBlockState()
                : section.getBlockState(at.getX() & 15, at.getY() & 15, at.getZ() & 15);
    }

    /** The biome at quart coordinates (blocks / 4). */
    public Holder<Biome> getNoiseBiome(int x, int y, int z) {
        LevelChunkSection section = sections == null ? null : section(y << 2);
        return section == null ? level.getNoiseBiome(x, y, z) : section.getNoiseBiome(x & 3, y & 3, z & 3);
    }

    @FunctionalInterface
    public interface PostLoadProcessor {
        void run(LevelChunk chunk);
    }
}
