package com.obnerel.chunkmarket.land;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.lighting.LayerLightEventListener;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.ticks.LevelChunkTicks;

/**
 * The chunk a player is sent in place of one hidden from them: every block a
 * barrier, every biome the void, and constant light.
 */
public final class FakeChunk {

    private static final BlockState WALL = Blocks.BARRIER.defaultBlockState();
    /** Every block of a fake chunk is the same state, so one container serves them all. */
    private static PalettedContainer<BlockState> wallStates;

    private static final Map<ServerLevel, PalettedContainer<Holder<Biome>>> VOID = new WeakHashMap<>();
    private static final Map<ServerLevel, OpenSky> LIGHT = new WeakHashMap<>();

    private FakeChunk() {}

    public static BlockState wall() {
        return WALL;
    }

    /**
     * A chunk packet at the position of {@code real} whose sections are all
     * barriers in the void biome.
     */
    public static ClientboundLevelChunkWithLightPacket packet(ServerLevel level, LevelChunk real) {
        // Built lazily on the first packet and then shared by every section of every fake chunk,
        // across all levels.
        if (wallStates == null) {
            wallStates = new PalettedContainer<>(
                    Block.BLOCK_STATE_REGISTRY, WALL,
                    PalettedContainer.Strategy.SECTION_STATES);
        }
        // One void container per level because biome holders come from that level's registry; weak
        // keys let an unloaded level's entry go.
        PalettedContainer<Holder<Biome>> biomes =
                VOID.computeIfAbsent(level, FakeChunk::voidBiomes);

        // One section per vertical section of the level, so a level with 24 sections sends 24
        // barrier sections.
        LevelChunkSection[] sections = new LevelChunkSection[level.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection(wallStates, biomes);
        }

        // Built only to feed the packet: no ticks, inhabited time 0, and no block entities, so
        // nothing in it ever runs.
        LevelChunk fake = new LevelChunk(level, real.getPos(), UpgradeData.EMPTY,
                new LevelChunkTicks<>(), new LevelChunkTicks<>(),
                0L, sections, null, null);

        // One light engine per level, reused for every packet; it only answers constant values. It
        // holds its level, so the weak key never lets go: clear() drops them when the server stops.
        OpenSky light = LIGHT.computeIfAbsent(level, OpenSky::new);
        return new ClientboundLevelChunkWithLightPacket(fake, light, null, null);
    }

    /** Drops the light engines, so no stopped server's levels stay in memory. */
    static void clear() {
        LIGHT.clear();
    }

    /** A section's biomes, all the void, from the level's own biome registry. */
    private static PalettedContainer<Holder<Biome>> voidBiomes(ServerLevel level) {
        Registry<Biome> registry = level.registryAccess().registryOrThrow(Registries.BIOME);
        return new PalettedContainer<>(registry.asHolderIdMap(),
                registry.getHolderOrThrow(Biomes.THE_VOID),
                PalettedContainer.Strategy.SECTION_BIOMES);
    }

    /**
     * Light guessed, not computed: full sky light in dimensions with a sky,
     * none otherwise, and no block light anywhere.
     */
    private static final class OpenSky extends LevelLightEngine {

        private final LayerLightEventListener sky;
        private final LayerLightEventListener block =
                new Constant(new DataLayer(), 0);

        OpenSky(ServerLevel level) {
            // No block or sky engines are made in the parent; this class answers every layer
            // itself.
            super(level.getChunkSource(), false, false);
            DataLayer full = new DataLayer(15);
            // The data array is created here so the layer is sent as real full light, not as a
            // layer with no array.
            full.getData(); // allocate the backing array now
            this.sky = level.dimensionType().hasSkyLight() ? new Constant(full, 15)
                    : LayerLightEventListener.DummyLightLayerEventListener.INSTANCE;
        }

        @Override
        public LayerLightEventListener getLayerListener(LightLayer type) {
            return type == LightLayer.SKY ? sky : block;
        }
    }

    /** A light layer that is the same everywhere and never has work to do. */
    private record Constant(DataLayer layer, int value) implements LayerLightEventListener {
        @Override public DataLayer getDataLayerData(SectionPos pos) { return layer; }
        @Override public int getLightValue(BlockPos pos) { return value; }
        @Override public void checkBlock(BlockPos pos) {}
        @Override public boolean hasLightWork() { return false; }
        @Override public int runLightUpdates() { return 0; }
        @Override public void updateSectionStatus(SectionPos pos, boolean isEmpty) {}
        @Override public void setLightEnabled(ChunkPos pos, boolean lightEnabled) {}
        @Override public void propagateLightSources(ChunkPos pos) {}
    }
}
