// Stand-in for Minecraft's LevelLightEngine.
package net.minecraft.world.level.lighting;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.LightChunkGetter;

/** No light is computed: every layer answers the dummy listener. */
public class LevelLightEngine {
    private final int minLightSection;
    private final int lightSectionCount;

    /**
     * Both flags are ignored in this stub, while Minecraft builds a block or sky light engine for
     * each flag set.
     */
    public LevelLightEngine(LightChunkGetter chunkSource, boolean hasBlockLight, boolean hasSkyLight) {
        Level level = (Level) chunkSource.getLevel();
        this.minLightSection = (level.getMinBuildHeight() >> 4) - 1;
        this.lightSectionCount = level.getSectionsCount() + 2;
    }

    public LayerLightEventListener getLayerListener(LightLayer type) {
        return LayerLightEventListener.DummyLightLayerEventListener.INSTANCE;
    }

    public int getMinLightSection() {
        return minLightSection;
    }

    public int getLightSectionCount() {
        return lightSectionCount;
    }
}
