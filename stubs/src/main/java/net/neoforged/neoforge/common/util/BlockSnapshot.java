// Stand-in for NeoForge's BlockSnapshot.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

/** A block as it was before a change. */
public class BlockSnapshot {
    private final ResourceKey<Level> dimension;
    private final BlockPos pos;
    private final BlockState state;

    private BlockSnapshot(ResourceKey<Level> dimension, BlockPos pos, BlockState state) {
        this.dimension = dimension;
        this.pos = pos;
        this.state = state;
    }

    public static BlockSnapshot create(ResourceKey<Level> dimension, LevelAccessor level, BlockPos pos) {
        // Only the block state is kept here; NeoForge's snapshot also records the block entity's
        // data and the update flags.
        return new BlockSnapshot(dimension, pos.immutable(), level.getBlockState(pos));
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }
}
