// Stand-in for Minecraft's BlockStateProperties.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/**
 * Properties here list no allowed values, unlike Minecraft's.
 */
public final class BlockStateProperties {
    public static final Property<Direction> FACING = new Property<>("facing");
    public static final Property<Boolean> EXTENDED = new Property<>("extended");
    public static final Property<Boolean> TRIGGERED = new Property<>("triggered");
    public static final Property<PistonType> PISTON_TYPE = new Property<>("type");

    private BlockStateProperties() {
    }
}
