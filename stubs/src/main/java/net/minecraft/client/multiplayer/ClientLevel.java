// Client stand-in: built, not run.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;

public class ClientLevel {
    public BlockPos getSharedSpawnPos() {
        return BlockPos.containing(net.minecraft.world.phys.Vec3.ZERO);
    }
}
