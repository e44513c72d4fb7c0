// Client stand-in: built, not run.
package net.minecraft.world.level.storage;

public class LevelStorageSource {
    public boolean levelExists(String name) {
        return false;
    }
}
