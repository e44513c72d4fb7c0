package com.obnerel.chunkmarket.mixin;

import com.obnerel.chunkmarket.land.FakeChunk;
import com.obnerel.chunkmarket.land.Land;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.PlayerChunkSender;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Sends a chunk hidden from the player as {@link FakeChunk#packet} instead of the real one.
 */
@Mixin(PlayerChunkSender.class)
public abstract class PlayerChunkSenderMixin {
    /**
     * Running at HEAD and cancelling means the real chunk never leaves the server for this player.
     */
    @Inject(method = "sendChunk", at = @At("HEAD"), cancellable = true)
    private static void chunkmarket$sendFake(ServerGamePacketListenerImpl listener, ServerLevel level, LevelChunk chunk,
                                             CallbackInfo ci) {
        // A chunk the player may see is sent by vanilla, unchanged.
        if (Land.hidden(listener.player, level, chunk.getPos().x, chunk.getPos().z)) {
            // The fake packet takes the real one's place, so the client still receives a chunk for
            // this position.
            listener.send(FakeChunk.packet(level, chunk));
            // Skips all of vanilla's sendChunk for this call, not only the packet.
            ci.cancel();
        }
    }
}
