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

/**
 * The light arrays of every section of a chunk that has one: a mask of the sections sent, one of the sections known
 * to be dark, and the arrays of the sent ones.
 */
public class ClientboundLightUpdatePacketData {
    private final BitSet skyYMask = new BitSet();
    private final BitSet blockYMask = new BitSet();
    private final BitSet emptySkyYMask = new BitSet();
    private final BitSet emptyBlockYMask = new BitSet();
    private final List<byte[]> skyUpdates = new ArrayList<>();
    private final List<byte[]> blockUpdates = new ArrayList<>();

    /**
     * skyLight and blockLight are ignored, so every section with a layer is sent; the game's class
     * sends only sections set in a non-null filter.
     */
    public ClientboundLightUpdatePacketData(ChunkPos pos, LevelLightEngine lightEngine, BitSet skyLight, BitSet blockLight) {
        for (int i = 0; i < lightEngine.getLightSectionCount(); i++) {
            SectionPos section = SectionPos.of(pos, lightEngine.getMinLightSection() + i);
            add(i, lightEngine.getLayerListener(LightLayer.SKY).getDataLayerData(section), skyYMask, emptySkyYMask, skyUpdates);
            add(i, lightEngine.getLayerListener(LightLayer.BLOCK).getDataLayerData(section), blockYMask, emptyBlockYMask,
                    blockUpdates);
        }
    }

    private static void add(int index, DataLayer layer, BitSet mask, BitSet emptyMask, List<byte[]> updates) {
        if (layer == null) return;
        if (layer.isEmpty()) {
            emptyMask.set(index);
        } else {
            mask.set(index);
            updates.add(layer.getData().clone());
        }
    }

    /**
     * getBlockYMask and getEmptySkyYMask are absent, though the game's class has both.
     */
    public BitSet getSkyYMask() {
        return skyYMask;
    }

    public BitSet getEmptyBlockYMask() {
        return emptyBlockYMask;
    }

    public List<byte[]> getSkyUpdates() {
        return skyUpdates;
    }

    public List<byte[]> getBlockUpdates() {
        return blockUpdates;
    }
}
