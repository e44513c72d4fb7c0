// Stand-in for Minecraft's LayerLightEventListener.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.DataLayer;

public interface LayerLightEventListener {
    DataLayer getDataLayerData(SectionPos pos);

    int getLightValue(BlockPos pos);

    void checkBlock(BlockPos pos);

    boolean hasLightWork();

    int runLightUpdates();

    void updateSectionStatus(SectionPos pos, boolean isEmpty);

    void setLightEnabled(ChunkPos pos, boolean lightEnabled);

    void propagateLightSources(ChunkPos pos);

    /** No light data at all. */
    enum DummyLightLayerEventListener implements LayerLightEventListener {
        INSTANCE;

        @Override public DataLayer getDataLayerData(SectionPos pos) { return null; }
        @Override public int getLightValue(BlockPos pos) { return 0; }
        @Override public void checkBlock(BlockPos pos) {}
        @Override public boolean hasLightWork() { return false; }
        @Override public int runLightUpdates() { return 0; }
        @Override public void updateSectionStatus(SectionPos pos, boolean isEmpty) {}
        @Override public void setLightEnabled(ChunkPos pos, boolean lightEnabled) {}
        @Override public void propagateLightSources(ChunkPos pos) {}
    }
}
