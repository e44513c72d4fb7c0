package com.obnerel.chunkmarket.mixin;

import com.obnerel.chunkmarket.land.Land;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * The natural mob cap counts claimed land, see {@link Land#spawnableChunks}.
 */
@Mixin(ServerChunkCache.class)
public abstract class ServerChunkCacheMixin {
    @Shadow
    @Final
    ServerLevel level;

    /**
     * The first argument of the spawn state is the chunk count the cap is scaled by.
     */
    @ModifyArg(method = "tickChunks", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/NaturalSpawner;createState(ILjava/lang/Iterable;"
                    + "Lnet/minecraft/world/level/NaturalSpawner$ChunkGetter;"
                    + "Lnet/minecraft/world/level/LocalMobCapCalculator;)"
                    + "Lnet/minecraft/world/level/NaturalSpawner$SpawnState;"), index = 0)
    private int chunkmarket$countClaimedLand(int vanilla) {
        // The returned count replaces vanilla's in createState, so the natural mob cap scales with
        // it. vanilla is passed so spawnableChunks can keep it or replace it.
        return Land.spawnableChunks(level, vanilla);
    }
}
