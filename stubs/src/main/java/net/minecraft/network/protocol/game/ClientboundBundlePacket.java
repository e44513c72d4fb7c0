// Stand-in for Minecraft's ClientboundBundlePacket.
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;

/** Packets the client applies together. */
public class ClientboundBundlePacket implements Packet<ClientGamePacketListener> {
    private final List<Packet<? super ClientGamePacketListener>> packets = new ArrayList<>();

    /**
     * The game's class gets this constructor and subPackets from BundlePacket; this stub
     * implements Packet itself.
     */
    public ClientboundBundlePacket(Iterable<Packet<? super ClientGamePacketListener>> packets) {
        packets.forEach(this.packets::add);
    }

    public Iterable<Packet<? super ClientGamePacketListener>> subPackets() {
        return packets;
    }

    @Override
    public String toString() {
        return "ClientboundBundlePacket" + packets;
    }
}
