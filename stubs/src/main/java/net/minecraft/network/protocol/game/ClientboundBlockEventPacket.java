// Stand-in for Minecraft's ClientboundBlockEventPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.Block;

/**
 * No getters for b0 and b1, unlike the game's packet; they show only in toString.
 */
public class ClientboundBlockEventPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final Block block;
    private final int b0;
    private final int b1;

    public ClientboundBlockEventPacket(BlockPos pos, Block block, int b0, int b1) {
        this.pos = pos;
        this.block = block;
        this.b0 = b0;
        this.b1 = b1;
    }

    public BlockPos getPos() {
        return pos;
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public String toString() {
        return "ClientboundBlockEventPacket[" + pos + ", " + block + ", " + b0 + ", " + b1 + "]";
    }
}
