// Client stand-in: built, not run.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;

public abstract class ClientLevel {
    public abstract BlockPos getSharedSpawnPos();
}
