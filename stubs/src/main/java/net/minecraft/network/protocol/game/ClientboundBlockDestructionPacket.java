// Stand-in for Minecraft's ClientboundBlockDestructionPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;

/**
 * No getProgress here, unlike the game's packet, so progress shows only in toString.
 */
public class ClientboundBlockDestructionPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final BlockPos pos;
    private final int progress;

    public ClientboundBlockDestructionPacket(int id, BlockPos pos, int progress) {
        this.id = id;
        this.pos = pos;
        this.progress = progress;
    }

    public int getId() {
        return id;
    }

    public BlockPos getPos() {
        return pos;
    }

    @Override
    public String toString() {
        return "ClientboundBlockDestructionPacket[" + id + ", " + pos + ", " + progress + "]";
    }
}
