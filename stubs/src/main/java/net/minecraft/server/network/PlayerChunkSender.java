// Stand-in for Minecraft's PlayerChunkSender.
package net.minecraft.server.network;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Arrays;
import java.util.Comparator;

import net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/** The chunks waiting to be sent to one player; all of them go out on the player's next tick, nearest first. */
public class PlayerChunkSender {
    private final LongOpenHashSet pendingChunks = new LongOpenHashSet();

    public PlayerChunkSender(boolean memoryConnection) {
    }

    public void markChunkPendingToSend(LevelChunk chunk) {
        pendingChunks.add(chunk.getPos().toLong());
    }

    public void dropChunk(ServerPlayer player, ChunkPos pos) {
        if (!pendingChunks.remove(pos.toLong())) player.connection.send(new ClientboundForgetLevelChunkPacket(pos));
    }

    public boolean isPending(long pos) {
        return pendingChunks.contains(pos);
    }

    /**
     * The batch size the client reports is ignored here; in Minecraft it sets how many chunks
     * later batches may hold.
     */
    public void onChunkBatchReceivedByClient(float desiredBatchSize) {
    }

    /**
     * Sends every loaded pending chunk in one go, with no batch start or finish packets, unlike
     * Minecraft's limited batches.
     */
    public void sendNextChunks(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        ChunkPos here = player.chunkPosition();
        Long[] pending = pendingChunks.longStream().boxed().toArray(Long[]::new);
        Arrays.sort(pending, Comparator.comparingInt(here::distanceSquared));
        for (long pos : pending) {
            LevelChunk chunk = level.getChunkSource().getChunkNow(ChunkPos.getX(pos), ChunkPos.getZ(pos));
            if (chunk == null) continue;
            pendingChunks.remove(pos);
            sendChunk(player.connection, level, chunk);
        }
    }

    private static void sendChunk(ServerGamePacketListenerImpl listener, ServerLevel level, LevelChunk chunk) {
        listener.send(new ClientboundLevelChunkWithLightPacket(chunk, level.getLightEngine(), null, null));
    }
}
