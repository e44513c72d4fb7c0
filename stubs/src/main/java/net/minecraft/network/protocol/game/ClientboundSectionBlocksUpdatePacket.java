// Stand-in for Minecraft's ClientboundSectionBlocksUpdatePacket: the host sends each block change on its own, so
// none is made.
package net.minecraft.network.protocol.game;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ClientboundSectionBlocksUpdatePacket implements Packet<ClientGamePacketListener> {
    public abstract void runUpdates(BiConsumer<BlockPos, BlockState> consumer);
}
