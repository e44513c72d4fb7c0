// Stand-in for Minecraft's PistonBaseBlock.
package net.minecraft.world.level.block.piston;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.PistonType;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.PistonEvent;

/** Extends when a redstone block touches it, retracts when none does; no ticks, no block entity. */
public class PistonBaseBlock extends Block {
    public static final Property<Direction> FACING = BlockStateProperties.FACING;
    public static final Property<Boolean> EXTENDED = BlockStateProperties.EXTENDED;
    private final boolean isSticky;

    public PistonBaseBlock(String id, boolean sticky) {
        super(id, true);
        this.isSticky = sticky;
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(EXTENDED, false));
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        checkIfExtend(level, pos, state);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        checkIfExtend(level, pos, state);
    }

    private void checkIfExtend(Level level, BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        // Counts a signal from any side, while Minecraft's piston ignores the side it faces and
        // also checks the block above.
        boolean powered = level.hasNeighborSignal(pos);
        if (powered == state.getValue(EXTENDED)) return;
        PistonEvent.PistonMoveType type = powered ? PistonEvent.PistonMoveType.EXTEND : PistonEvent.PistonMoveType.RETRACT;
        if (NeoForge.EVENT_BUS.post(new PistonEvent.Pre(level, pos, facing, type)).isCanceled()) return;
        if (powered) {
            // Blocks move and the head appears at once, where Minecraft fires a block event and
            // animates the move over two ticks.
            if (!moveBlocks(level, pos, facing, true)) return;
            level.setBlock(pos, state.setValue(EXTENDED, true), 2);
            level.setBlock(pos.relative(facing), Blocks.PISTON_HEAD.defaultBlockState().setValue(PistonHeadBlock.FACING, facing)
                    .setValue(PistonHeadBlock.TYPE, isSticky ? PistonType.STICKY : PistonType.DEFAULT), 2);
        } else {
            level.setBlock(pos, state.setValue(EXTENDED, false), 2);
            if (isSticky) {
                moveBlocks(level, pos, facing, false);
            } else if (level.getBlockState(pos.relative(facing)).is(Blocks.PISTON_HEAD)) {
                level.setBlock(pos.relative(facing), Blocks.AIR.defaultBlockState(), 2);
            }
        }
    }

    private boolean moveBlocks(Level level, BlockPos pos, Direction facing, boolean extending) {
        BlockPos head = pos.relative(facing);
        if (!extending && level.getBlockState(head).is(Blocks.PISTON_HEAD)) {
            level.setBlock(head, Blocks.AIR.defaultBlockState(), 2);
        }
        PistonStructureResolver resolver = new PistonStructureResolver(level, pos, facing, extending);
        if (!resolver.resolve()) {
            return false;
        }
        for (BlockPos broken : resolver.getToDestroy()) {
            // Broken blocks just become air with no drops, unlike Minecraft's piston, which drops
            // their items.
            level.setBlock(broken, Blocks.AIR.defaultBlockState(), 2);
        }
        Direction push = resolver.getPushDirection();
        var moved = resolver.getToPush().stream().map(level::getBlockState).toList();
        resolver.getToPush().forEach(from -> level.setBlock(from, Blocks.AIR.defaultBlockState(), 2));
        for (int i = 0; i < moved.size(); i++) {
            level.setBlock(resolver.getToPush().get(i).relative(push), moved.get(i), 2);
        }
        return true;
    }
}
