package com.obnerel.chunkmarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.chunkmarket.land.Land;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.neoforged.fml.loading.ServerLauncher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 2, 14 and the stop half of 15: the config file, void dimensions, the start biome, a clean next server. */
class ConfigTest {
    /**
     * The /chunks reply in a dimension that is not locked.
     */
    private static final String OPEN = "This dimension is open: there is no land to buy here.";

    // Job 2: the file's values reach the mod when the server starts and again when the file changes; a bad entry
    // is dropped and an out-of-range value keeps its default.
    @Test
    void configFileReachesTheModOnLoadAndReload(@TempDir Path dir) throws IOException {
        // "Not A Dimension" is not a valid id and is dropped. 5000 is out of range, so the
        // increase stays at its default of 10%, which the prices below show.
        config(dir, "lockedDimensions = [\"minecraft:the_end\", \"Not A Dimension\"]", "basePrice = 10",
                "priceIncreasePercent = 5000", "adjacentOnly = false", "freeFirstChunk = false",
                "protectLockedLand = false");
        Host host = Host.start(dir, false);
        ServerPlayer player = host.join("Alice");
        // The overworld is not in this list, so it is open.
        assertEquals(List.of(OPEN), host.run(player, "/chunks"));
        ServerLevel end = host.server.getLevel(Level.END);
        player.teleportTo(end, 8, 48, 8, 0, 0);
        host.tick(1);
        // Each price is 10% above the last: 10.00, 11.00, 12.10, 13.31, 14.64.
        assertEquals(List.of("You own 0 chunks here, bought 0. Next chunk: $10.00. You stand in chunk 0, 0.",
                "Next prices: $10.00, $11.00, $12.10, $13.31, $14.64"), host.run(player, "/chunks"));
        // freeFirstChunk = false, so even the first chunk costs the base price.
        assertEquals(List.of("You bought chunk 0, 0 for $10.00. The next one costs $11.00."),
                host.run(player, "/chunks buy 0 0"));
        // Chunk 9, 9 does not touch 0, 0. It is allowed because adjacentOnly = false.
        assertEquals(List.of("You bought chunk 9, 9 for $11.00. The next one costs $12.10."),
                host.run(player, "/chunks buy 9 9"));
        // protectLockedLand = false, so the End is locked but not guarded.
        assertFalse(Land.guarded(end));

        config(dir, "lockedDimensions = [\"minecraft:overworld\"]", "basePrice = 20");
        // This picks up the file only because config gave it a newer modification time.
        ServerLauncher.reloadChangedConfigs();
        assertEquals(List.of(OPEN), host.run(player, "/chunks"));
        ServerLevel overworld = host.server.overworld();
        player.teleportTo(overworld, 8, 64, 8, 0, 0);
        // The purchase count covers all dimensions: the 2 bought in the End make the next price 20
        // × 1.1² = $24.20.
        assertEquals("You own 1 chunks here, bought 2. Next chunk: $24.20. You stand in chunk 0, 0.",
                host.run(player, "/chunks").get(0));
        // protectLockedLand is back to its default, so the locked overworld is guarded.
        assertTrue(Land.guarded(overworld));
    }

    // Job 14: a new world with the overworld locked spawns its first player on the surface of the nearest forest;
    // a locked void dimension stays open until lockVoidDimensions is turned on.
    @Test
    void newWorldSpawnsInForestAndVoidOpensUntilLocked(@TempDir Path dir) throws IOException {
        config(dir, "lockedDimensions = [\"minecraft:overworld\", \"test:void\"]");
        Host host = Host.start(dir, false, "test:void");
        ServerPlayer player = host.join("Alice");
        // Block x 256 is the first column of chunk 16, so the player spawns at the west edge of
        // chunk 16, 0.
        assertEquals(new BlockPos(256, 64, 0), player.blockPosition());
        assertTrue(host.server.overworld().getBiome(player.blockPosition()).is(Biomes.FOREST));
        player.teleportTo(host.server.getLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse("test:void"))), 8, 64, 8, 0, 0);
        // test:void is in lockedDimensions, but it stays open while lockVoidDimensions is off.
        assertEquals(List.of(OPEN), host.run(player, "/chunks"));

        config(dir, "lockedDimensions = [\"minecraft:overworld\", \"test:void\"]", "lockVoidDimensions = true");
        ServerLauncher.reloadChangedConfigs();
        // Once locked, the void dimension has the default base price and no purchases yet.
        assertEquals("You own 0 chunks here, bought 0. Next chunk: $100.00. You stand in chunk 0, 0.",
                host.run(player, "/chunks").get(0));
    }

    // Job 14's other rules: a start biome given by id, and the vanilla spawn kept for an empty list, for no match
    // within the radius, and for an open overworld.
    @Test
    void startBiomeByIdAndVanillaSpawnOtherwise(@TempDir Path dir) throws IOException {
        List<String> configs = List.of("startBiomes = [\"minecraft:desert\"]", "startBiomes = []",
                "startBiomes = [\"test:nowhere\"]", "lockedDimensions = []");
        List<BlockPos> spawns = List.of(new BlockPos(0, 64, 256), new BlockPos(0, 64, 0), new BlockPos(0, 64, 0),
                new BlockPos(0, 64, 0));
        // Each config gets its own world folder, so each server starts a new world.
        for (int i = 0; i < configs.size(); i++) {
            Path world = dir.resolve("world" + i);
            config(world, configs.get(i));
            Host host = Host.start(world, false);
            // The config line is the assertion message, so a failure names the case.
            assertEquals(spawns.get(i), host.server.overworld().getSharedSpawnPos(), configs.get(i));
        }
    }

    // Job 15, the stop half: stopping the server drops its per-server state, so a player's bypass does not carry
    // into the next server of the process.
    @Test
    void stoppedServerLeavesNoStateToTheNext(@TempDir Path dir) {
        Host first = Host.start(dir.resolve("first"), false);
        ServerPlayer player = first.join("Alice");
        first.server.getPlayerList().op(player.getGameProfile());
        // The bypass is recorded in the first server's state.
        assertEquals(List.of("Bypass on: you see all land."), first.run(player, "/chunks admin bypass"));
        assertFalse(Land.hidden(player, 17, 0));
        first.server.stopServer();

        Host next = Host.start(dir.resolve("next"), false);
        // The next server's Alice is not an operator and has no bypass. Chunk 17, 0 lies next to
        // her start chunk and is hidden.
        assertTrue(Land.hidden(next.join("Alice"), 17, 0));
    }

    /** Writes the config file and gives it a new modification time, as an edit would. */
    private static void config(Path dir, String... lines) throws IOException {
        Path file = dir.resolve("config/chunkmarket-common.toml");
        // A missing file counts as time 0.
        long before = Files.exists(file) ? Files.getLastModifiedTime(file).toMillis() : 0;
        Files.createDirectories(file.getParent());
        Files.write(file, List.of(lines));
        long written = Files.getLastModifiedTime(file).toMillis();
        // The modification time moves at least a second past the previous write, so two writes
        // within the file system's timestamp resolution still read as a change. Example: before =
        // 5000, written = 5200 gives 6000.
        Files.setLastModifiedTime(file, FileTime.fromMillis(Math.max(before + 1000, written)));
    }
}
