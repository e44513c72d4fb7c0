package com.obnerel.chunkmarket.mixin;

import com.obnerel.chunkmarket.land.Wall;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonStructureResolver;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * A piston move fails when the blocks it would move reach across a wall, see {@link Wall#pistonBlocked}.
 */
@Mixin(PistonBaseBlock.class)
public abstract class PistonBaseBlockMixin {
    /**
     * The resolver's own answer comes first, so the wall is checked only against a structure that resolved.
     */
    @Redirect(method = "moveBlocks", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/block/piston/PistonStructureResolver;resolve()Z"))
    private boolean chunkmarket$stopAtWall(PistonStructureResolver structure, Level level, BlockPos pos, Direction facing,
                                           boolean extending) {
        // resolve() runs exactly once, as in vanilla, and fills the structure that pistonBlocked
        // reads. The && skips the wall check when resolving already failed. Returning false makes
        // moveBlocks give up, as it does for an immovable block.
        return structure.resolve() && !Wall.pistonBlocked(level, pos, structure);
    }
}
