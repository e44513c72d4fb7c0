// Client stand-in: built, not run.
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;

public abstract class WorldOpenFlows {
    public abstract void openWorld(String levelId, Runnable onFail);

    public abstract void createFreshLevel(String levelName, LevelSettings settings, WorldOptions options,
                                          Function<RegistryAccess, WorldDimensions> dimensions, Screen parent);
}
