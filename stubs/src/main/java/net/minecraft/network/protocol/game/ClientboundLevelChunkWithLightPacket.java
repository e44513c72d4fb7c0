// Stand-in for Minecraft's ClientboundLevelChunkWithLightPacket.
package net.minecraft.network.protocol.game;

import java.util.BitSet;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class ClientboundLevelChunkWithLightPacket implements Packet<ClientGamePacketListener> {
    private final int x;
    private final int z;
    private final ClientboundLevelChunkPacketData chunkData;
    private final ClientboundLightUpdatePacketData lightData;

    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk, LevelLightEngine lightEngine, BitSet skyChanged, BitSet blockChanged) {
        this.x = chunk.getPos().x;
        this.z = chunk.getPos().z;
        this.chunkData = new ClientboundLevelChunkPacketData(chunk);
        this.lightData = new ClientboundLightUpdatePacketData(chunk.getPos(), lightEngine, skyChanged, blockChanged);
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public ClientboundLevelChunkPacketData getChunkData() {
        return chunkData;
    }

    public ClientboundLightUpdatePacketData getLightData() {
        return lightData;
    }

    /** The chunk, its surface block and biome in the middle column, and how many sections of sky light it carries. */
    @Override
    public String toString() {
        // The game's packet has no such toString; this one reads the sent chunk back through the
        // stub's chunk data to show a surface block and biome.
        Level level = chunkData.chunk().getLevel();
        int mx = (x << 4) + 8;
        int mz = (z << 4) + 8;
        int y = Math.max(level.getMinBuildHeight(), level.getHeight(Heightmap.Types.MOTION_BLOCKING, mx, mz) - 1);
        return "ClientboundLevelChunkWithLightPacket[" + x + ", " + z + ": " + chunkData.getBlockState(new BlockPos(mx, y, mz))
                + ", " + chunkData.getNoiseBiome(mx >> 2, y >> 2, mz >> 2) + ", sky light " + lightData.getSkyUpdates().size() + "]";
    }
}
