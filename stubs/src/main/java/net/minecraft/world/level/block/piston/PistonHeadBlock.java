// Stand-in for Minecraft's PistonHeadBlock.
package net.minecraft.world.level.block.piston;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.PistonType;
import net.minecraft.world.level.block.state.properties.Property;

public class PistonHeadBlock extends Block {
    public static final Property<Direction> FACING = BlockStateProperties.FACING;
    public static final Property<PistonType> TYPE = BlockStateProperties.PISTON_TYPE;

    public PistonHeadBlock() {
        // Has full-cube collision here, not Minecraft's plate-and-rod shape.
        super("piston_head", true);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(TYPE, PistonType.DEFAULT));
    }
}
