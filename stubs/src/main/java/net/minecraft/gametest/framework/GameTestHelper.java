// Stand-in for Minecraft's GameTestHelper: one running GameTest's level, origin and scheduled tasks.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final List<Map.Entry<Long, Runnable>> delayed = new ArrayList<>();
    private final List<Runnable> eachTick = new ArrayList<>();
    private long tick;
    private boolean succeeded;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /**
     * A plain offset from the origin; the game also rotates the position with the test's
     * structure.
     */
    public BlockPos absolutePos(BlockPos relative) {
        return origin.offset(relative.getX(), relative.getY(), relative.getZ());
    }

    public void succeed() {
        succeeded = true;
    }

    public void runAfterDelay(long ticks, Runnable task) {
        delayed.add(Map.entry(tick + ticks, task));
    }

    public void onEachTick(Runnable task) {
        eachTick.add(task);
    }

    /** The runner's part: one tick of the test, its every-tick tasks, then those due; true once it succeeded. */
    public boolean tick() {
        tick++;
        for (Runnable task : List.copyOf(eachTick)) {
            if (!succeeded) task.run();
        }
        for (Map.Entry<Long, Runnable> task : List.copyOf(delayed)) {
            if (succeeded || task.getKey() > tick) continue;
            delayed.remove(task);
            task.getValue().run();
        }
        return succeeded;
    }
}
