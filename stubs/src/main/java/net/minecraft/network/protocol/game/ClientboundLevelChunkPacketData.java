// Stand-in for Minecraft's ClientboundLevelChunkPacketData.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/** What the client learns of a chunk's blocks and biomes; here read back from the chunk that was sent. */
public record ClientboundLevelChunkPacketData(LevelChunk chunk) {
    public BlockState getBlockState(BlockPos pos) {
        return chunk.getBlockState(pos);
    }

    public Holder<Biome> getNoiseBiome(int x, int y, int z) {
        return chunk.getNoiseBiome(x, y, z);
    }
}
