package com.obnerel.chunkmarket.mixin;

import com.obnerel.chunkmarket.land.Guard;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Clips the item's view ray at the wall: on the server, a block hit that
 * {@link Guard#rayRefused} rejects becomes a miss.
 */
@Mixin(Item.class)
public abstract class ItemMixin {
    /**
     * This runs at RETURN, so the vanilla ray trace has already produced its hit.
     */
    @Inject(method = "getPlayerPOVHitResult", at = @At("RETURN"), cancellable = true)
    private static void chunkmarket$clipAtWall(Level level, Player player, ClipContext.Fluid fluidMode,
                                               CallbackInfoReturnable<BlockHitResult> cir) {
        BlockHitResult hit = cir.getReturnValue();
        // Only server-side hits from a server player are altered; the client keeps its own result.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer
                && hit != null && Guard.rayRefused(serverPlayer, hit)) {
            // a miss rather than null, at the same location
            cir.setReturnValue(BlockHitResult.miss(hit.getLocation(), hit.getDirection(), hit.getBlockPos()));
        }
    }
}
