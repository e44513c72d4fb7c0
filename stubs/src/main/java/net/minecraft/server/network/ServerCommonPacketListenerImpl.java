// Stand-in for Minecraft's ServerCommonPacketListenerImpl.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;

public abstract class ServerCommonPacketListenerImpl {
    protected final MinecraftServer server;
    protected final Connection connection;

    /**
     * Ignores the cookie, whereas Minecraft takes state such as latency from it.
     */
    protected ServerCommonPacketListenerImpl(MinecraftServer server, Connection connection, CommonListenerCookie cookie) {
        this.server = server;
        this.connection = connection;
    }

    public void send(Packet<?> packet) {
        send(packet, null);
    }

    public void send(Packet<?> packet, PacketSendListener listener) {
        connection.send(packet, listener);
    }

    public Connection getConnection() {
        return connection;
    }
}
