// Stand-in for Minecraft's PistonStructureResolver.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The straight line of blocks a piston pushes, or the one block a sticky piston pulls. */
public class PistonStructureResolver {
    private static final int MAX_PUSH_DEPTH = 12;
    private final Level level;
    private final boolean extending;
    private final BlockPos startPos;
    private final Direction pushDirection;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction pistonDirection, boolean extending) {
        this.level = level;
        this.extending = extending;
        this.pushDirection = extending ? pistonDirection : pistonDirection.getOpposite();
        this.startPos = extending ? pistonPos.relative(pistonDirection) : pistonPos.relative(pistonDirection).relative(pistonDirection);
    }

    public boolean resolve() {
        toPush.clear();
        toDestroy.clear();
        BlockPos at = startPos;
        // Follows one straight line, while Minecraft also drags blocks stuck to slime and honey.
        for (int depth = 0; ; depth++) {
            BlockState state = level.getBlockState(at);
            if (state.isAir()) return true;
            if (state.getCollisionShape(level, at).isEmpty()) {
                // Blocks without collision, such as fluids, are broken by a push and never pulled.
                if (extending) toDestroy.add(at);
                return true;
            }
            boolean extended = state.hasProperty(PistonBaseBlock.EXTENDED) && state.getValue(PistonBaseBlock.EXTENDED);
            // Only bedrock, piston heads, extended pistons and the depth limit stop a push here,
            // while Minecraft also stops at obsidian and other immovable blocks.
            if (state.is(Blocks.BEDROCK) || state.is(Blocks.PISTON_HEAD) || extended || depth == MAX_PUSH_DEPTH) {
                return !extending;
            }
            toPush.add(at);
            if (!extending) return true;
            at = at.relative(pushDirection);
        }
    }

    public List<BlockPos> getToPush() {
        return toPush;
    }

    public List<BlockPos> getToDestroy() {
        return toDestroy;
    }

    public Direction getPushDirection() {
        return pushDirection;
    }
}
