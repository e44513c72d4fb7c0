// Stand-in for Minecraft's ClientboundLightUpdatePacketData.
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.lighting.LevelLightEngine;

/** The light arrays of every section of a chunk that has one. */
public class ClientboundLightUpdatePacketData {
    private final List<byte[]> skyUpdates = new ArrayList<>();
    private final List<byte[]> blockUpdates = new ArrayList<>();

    public ClientboundLightUpdatePacketData(ChunkPos pos, LevelLightEngine lightEngine, BitSet skyLight, BitSet blockLight) {
        for (int i = 0; i < lightEngine.getLightSectionCount(); i++) {
            SectionPos section = SectionPos.of(pos, lightEngine.getMinLightSection() + i);
            add(skyUpdates, lightEngine.getLayerListener(LightLayer.SKY).getDataLayerData(section));
            add(blockUpdates, lightEngine.getLayerListener(LightLayer.BLOCK).getDataLayerData(section));
        }
    }

    private static void add(List<byte[]> updates, DataLayer layer) {
        if (layer != null && !layer.isEmpty()) updates.add(layer.getData().clone());
    }

    public List<byte[]> getSkyUpdates() {
        return skyUpdates;
    }

    public List<byte[]> getBlockUpdates() {
        return blockUpdates;
    }
}
