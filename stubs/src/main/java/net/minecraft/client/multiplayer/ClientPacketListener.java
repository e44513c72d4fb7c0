// Client stand-in: built, not run.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.Packet;

public class ClientPacketListener {
    public void sendCommand(String command) {
    }

    public void send(Packet<?> packet) {
    }
}
