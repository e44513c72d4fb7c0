package com.obnerel.chunkmarket.land;

import com.mojang.datafixers.util.Pair;
import com.obnerel.chunkmarket.ChunkMarket;
import com.obnerel.chunkmarket.Config;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * The optional start rule: when the overworld is locked, its first spawn is
 * placed in the nearest configured biome instead of the vanilla spawn.
 * Entries are biome ids or, prefixed with {@code #}, biome tags.
 */
public final class StartBiome {
    // Search radius in blocks around the origin.
    private static final int RADIUS = 320 * 20;
    private static final int STEP = 32;

    private StartBiome() {
    }

    /**
     * Moves the overworld's first spawn to the surface of the nearest
     * configured biome; falls back to the vanilla spawn if none is found.
     */
    @SubscribeEvent
    public static void onCreateSpawn(LevelEvent.CreateSpawnPosition event) {
        // Only the server overworld, and only while the overworld is locked, takes this rule.
        if (!(event.getLevel() instanceof ServerLevel level)
                || level.dimension() != Level.OVERWORLD
                || !Land.locked(Level.OVERWORLD)) {
            return;
        }
        List<? extends String> wanted = Config.START_BIOMES.get();
        if (wanted.isEmpty()) {
            return;
        }
        BlockPos origin = new BlockPos(0, level.getSeaLevel(), 0);
        // The search runs outward from world x=0, z=0 at sea level, sampling every 32 blocks
        // horizontally and every 64 vertically out to 6400 blocks.
        Pair<BlockPos, Holder<Biome>> found = level.findClosestBiome3d(
                biome -> matches(biome, wanted), origin, RADIUS, STEP, 64);
        // Null means no biome in the list was found within the radius, which includes every entry
        // failing to parse.
        if (found == null) {
            ChunkMarket.LOGGER.info("No start biome {} within {} blocks - vanilla spawn", wanted, RADIUS);
            return;
        }
        BlockPos at = found.getFirst();
        // Load the chunk so the heightmap is available.
        level.getChunk(at.getX() >> 4, at.getZ() >> 4);
        // Leaves are ignored so the spawn lands on the ground under a canopy rather than on top of
        // it.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at.getX(), at.getZ());
        BlockPos spawn = new BlockPos(at.getX(), y, at.getZ());
        event.getSettings().setSpawn(spawn, 0f);
        // Cancelling keeps the vanilla spawn search from running after the spawn has been set
        // here.
        event.setCanceled(true);
        ChunkMarket.LOGGER.info("Start in {} at {}", found.getSecond().unwrapKey()
                .map(k -> k.location().toString()).orElse("?"), spawn);
    }

    /**
     * The first entry that matches wins; an unparsable id or tag is skipped rather than failing
     * the search.
     */
    private static boolean matches(Holder<Biome> biome, List<? extends String> wanted) {
        for (String entry : wanted) {
            if (entry.startsWith("#")) {
                ResourceLocation tag = ResourceLocation.tryParse(entry.substring(1));
                if (tag != null && biome.is(TagKey.create(Registries.BIOME, tag))) {
                    return true;
                }
            } else {
                ResourceLocation id = ResourceLocation.tryParse(entry);
                if (id != null && biome.is(ResourceKey.create(Registries.BIOME, id))) {
                    return true;
                }
            }
        }
        return false;
    }
}
