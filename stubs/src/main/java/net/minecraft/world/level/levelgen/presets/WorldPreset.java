// Client stand-in: built, not run.
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.world.level.levelgen.WorldDimensions;

public abstract class WorldPreset {
    public abstract WorldDimensions createWorldDimensions();
}
