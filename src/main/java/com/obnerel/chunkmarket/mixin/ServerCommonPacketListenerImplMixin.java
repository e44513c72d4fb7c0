package com.obnerel.chunkmarket.mixin;

import com.obnerel.chunkmarket.land.PacketFilter;

import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Every packet sent to a player in the game goes through {@link PacketFilter}: dropped, or masked.
 */
@Mixin(ServerCommonPacketListenerImpl.class)
public abstract class ServerCommonPacketListenerImplMixin {
    /**
     * The mask replaces the packet argument at HEAD, so vanilla sends the masked packet.
     */
    @ModifyVariable(method = "send(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketSendListener;)V",
            at = @At("HEAD"), argsOnly = true)
    private Packet<?> chunkmarket$mask(Packet<?> packet) {
        // Only game connections have a player; configuration and login packets pass unchanged.
        return (Object) this instanceof ServerGamePacketListenerImpl game ? PacketFilter.mask(game.player, packet) : packet;
    }

    /**
     * Cancelling at HEAD means a dropped packet is never sent.
     */
    @Inject(method = "send(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketSendListener;)V",
            at = @At("HEAD"), cancellable = true)
    private void chunkmarket$drop(Packet<?> packet, PacketSendListener listener, CallbackInfo ci) {
        // Casting through Object is needed because Java does not treat the mixin class as the
        // listener it is merged into. As in the mask, only game connections are filtered.
        if ((Object) this instanceof ServerGamePacketListenerImpl game && PacketFilter.drop(game.player, packet)) {
            // send returns before anything is queued, so a dropped packet's PacketSendListener is
            // never called.
            ci.cancel();
        }
    }
}
