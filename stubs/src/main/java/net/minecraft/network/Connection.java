// Stand-in for Minecraft's Connection.
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

/**
 * A connection to a client: the handler of a netty channel, as in the game, which is sent what the client is
 * sent; without a channel (the launcher's players) what is sent waits in the outbox for whoever plays the client.
 */
public class Connection extends ChannelInboundHandlerAdapter {
    private final List<Packet<?>> outbox = new ArrayList<>();
    private Channel channel;

    public Connection(PacketFlow receiving) {
    }

    @Override
    public void channelActive(ChannelHandlerContext context) throws Exception {
        super.channelActive(context);
        channel = context.channel();
    }

    public Channel channel() {
        return channel;
    }

    /**
     * onSuccess runs at once here; the game runs it only after the write completes.
     */
    public synchronized void send(Packet<?> packet, PacketSendListener listener) {
        if (channel != null) {
            channel.writeAndFlush(packet);
        } else {
            outbox.add(packet);
        }
        if (listener != null) listener.onSuccess();
    }

    /** Takes everything sent since the last call. */
    public synchronized List<Packet<?>> drain() {
        List<Packet<?>> sent = List.copyOf(outbox);
        outbox.clear();
        return sent;
    }
}
