// Stand-in for Minecraft's ServerGamePacketListenerImpl.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl {
    public ServerPlayer player;
    public final PlayerChunkSender chunkSender;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        super(server, connection, cookie);
        this.player = player;
        // Always passes true, where Minecraft passes whether the connection is in memory.
        this.chunkSender = new PlayerChunkSender(true);
        player.connection = this;
    }

    /** The player's tick, then the chunks waiting to be sent. */
    public void tick() {
        player.doTick();
        player.serverLevel().getChunkSource().move(player);
        chunkSender.sendNextChunks(player);
    }
}
