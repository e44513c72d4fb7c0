// Stand-in for Minecraft's ClientboundLightUpdatePacket: the host sends light only with its chunks, so none is made.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public abstract class ClientboundLightUpdatePacket implements Packet<ClientGamePacketListener> {
    public abstract int getX();

    public abstract int getZ();
}
