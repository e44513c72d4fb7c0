// Stand-in for Minecraft's ServerLevelData.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

/** The world's spawn. */
public class ServerLevelData {
    private BlockPos spawn = new BlockPos(0, 64, 0);

    /**
     * The angle is ignored here, while Minecraft stores it.
     */
    public void setSpawn(BlockPos pos, float angle) {
        this.spawn = pos.immutable();
    }

    public BlockPos getSpawnPos() {
        return spawn;
    }
}
