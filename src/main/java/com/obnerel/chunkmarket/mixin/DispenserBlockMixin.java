package com.obnerel.chunkmarket.mixin;

import com.obnerel.chunkmarket.land.Wall;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * A dispenser facing across a wall dispenses nothing, see {@link Wall#dispenserBlocked}.
 */
@Mixin(DispenserBlock.class)
public abstract class DispenserBlockMixin {
    /**
     * Cancelling at HEAD keeps the item in the dispenser.
     */
    @Inject(method = "dispenseFrom", at = @At("HEAD"), cancellable = true)
    private void chunkmarket$stopAtWall(ServerLevel level, BlockState state, BlockPos pos, CallbackInfo ci) {
        // Checked before vanilla picks a slot or an item. When Wall.dispenserBlocked is false,
        // vanilla runs as if this hook were absent.
        if (Wall.dispenserBlocked(level, state, pos)) {
            // Nothing is dispensed for this activation only; a later activation is checked again.
            ci.cancel();
        }
    }
}
