/*
 * Forces ChunkMap.isChunkTracked to return false for any chunk that Land.hidden reports for the
 * player, so every caller of that method treats the chunk as untracked for them. For other chunks
 * the injection does nothing and the vanilla body runs.
 */
package com.obnerel.chunkmarket.mixin;

import com.obnerel.chunkmarket.land.Land;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Implements chunk hiding at its source: a chunk hidden from a player is
 * reported as not tracked for that player.
 */
@Mixin(ChunkMap.class)
public abstract class ChunkMapMixin {
    /**
     * The map's own level is shadowed so Land.hidden knows which level the chunk belongs to.
     */
    @Shadow
    @Final
    ServerLevel level;

    /**
     * Injected at HEAD and cancellable, so a hidden chunk returns false before the vanilla
     * tracking logic runs.
     */
    @Inject(method = "isChunkTracked", at = @At("HEAD"), cancellable = true)
    private void chunkmarket$hideLocked(ServerPlayer player, int chunkX, int chunkZ,
                                        CallbackInfoReturnable<Boolean> cir) {
        if (Land.hidden(player, level, chunkX, chunkZ)) {
            cir.setReturnValue(false);
        }
    }
}
