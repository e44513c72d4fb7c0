// Client stand-in: built, not run.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.Packet;

public abstract class ClientPacketListener {
    public abstract void sendCommand(String command);

    public abstract void send(Packet<?> packet);
}
