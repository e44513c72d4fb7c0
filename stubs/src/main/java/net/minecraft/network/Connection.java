// Stand-in for Minecraft's Connection.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

/** A connection to a client in memory: what is sent waits in the outbox for whoever plays the client. */
public class Connection {
    private final List<Packet<?>> outbox = new ArrayList<>();

    public Connection(PacketFlow receiving) {
    }

    public synchronized void send(Packet<?> packet, PacketSendListener listener) {
        outbox.add(packet);
        if (listener != null) listener.onSuccess();
    }

    /** Takes everything sent since the last call. */
    public synchronized List<Packet<?>> drain() {
        List<Packet<?>> sent = List.copyOf(outbox);
        outbox.clear();
        return sent;
    }
}
