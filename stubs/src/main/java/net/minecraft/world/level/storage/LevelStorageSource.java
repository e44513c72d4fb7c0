// Client stand-in: built, not run.
package net.minecraft.world.level.storage;

public abstract class LevelStorageSource {
    public abstract boolean levelExists(String name);
}
