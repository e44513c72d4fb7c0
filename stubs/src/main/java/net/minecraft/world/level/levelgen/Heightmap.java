// Stand-in for Minecraft's Heightmap.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES;

        /** Whether a block of this state counts for the height (there are no leaves here). */
        public boolean isOpaque(BlockState state) {
            return this == WORLD_SURFACE ? !state.isAir()
                    : !state.getCollisionShape(null, null).isEmpty() || !state.getFluidState().isEmpty();
        }
    }
}
