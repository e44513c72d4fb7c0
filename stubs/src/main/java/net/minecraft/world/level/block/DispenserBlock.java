// Stand-in for Minecraft's DispenserBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/** Dispenses once each time it becomes powered: a water bucket pours, anything else drops one item. */
public class DispenserBlock extends Block {
    public static final Property<Direction> FACING = BlockStateProperties.FACING;
    public static final Property<Boolean> TRIGGERED = BlockStateProperties.TRIGGERED;

    public DispenserBlock() {
        super("dispenser", true);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(TRIGGERED, false));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DispenserBlockEntity(pos, state);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        // Only this position is checked for power, while Minecraft's dispenser also counts a
        // signal at the block above.
        boolean powered = level.hasNeighborSignal(pos);
        if (powered == state.getValue(TRIGGERED)) return;
        level.setBlock(pos, state.setValue(TRIGGERED, powered), 2);
        // Dispenses at once, where Minecraft schedules a tick four game ticks later and dispenses
        // then.
        if (powered && level instanceof ServerLevel server) dispenseFrom(server, state, pos);
    }

    protected void dispenseFrom(ServerLevel level, BlockState state, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof DispenserBlockEntity box)) return;
        // Takes the first filled slot, where Minecraft's dispenser picks a random one.
        int slot = box.firstFilledSlot();
        if (slot < 0) return;
        ItemStack stack = box.getItem(slot);
        BlockPos front = pos.relative(state.getValue(FACING));
        if (stack.is(Items.WATER_BUCKET) && level.getBlockState(front).isAir()) {
            level.setBlockAndUpdate(front, Blocks.WATER.defaultBlockState());
            box.setItem(slot, new ItemStack(Items.BUCKET));
        } else {
            level.addFreshEntity(new ItemEntity(level, front.getX() + 0.5, front.getY() + 0.5, front.getZ() + 0.5, stack.split(1)));
        }
    }
}
