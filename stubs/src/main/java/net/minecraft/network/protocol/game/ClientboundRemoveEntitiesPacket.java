// Stand-in for Minecraft's ClientboundRemoveEntitiesPacket.
package net.minecraft.network.protocol.game;

import java.util.Arrays;

import net.minecraft.network.protocol.Packet;

/**
 * No getEntityIds here, unlike the game's packet.
 */
public class ClientboundRemoveEntitiesPacket implements Packet<ClientGamePacketListener> {
    private final int[] entityIds;

    public ClientboundRemoveEntitiesPacket(int... entityIds) {
        this.entityIds = entityIds;
    }

    @Override
    public String toString() {
        return "ClientboundRemoveEntitiesPacket" + Arrays.toString(entityIds);
    }
}
