package com.obnerel.chunkmarket;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.ServerLauncher;

/**
 * Test helper: the mod as the launcher joins it. The mods are loaded once per JVM (each test class runs in its
 * own), a server is started in a folder of the test's.
 */
public final class Host {
    public final MinecraftServer server;

    private Host(MinecraftServer server) {
        this.server = server;
    }

    public static Host start(Path dir, boolean ftb, String... voidDimensions) {
        // The ftb flag chooses whether the FTB mods are loaded with this mod.
        ServerLauncher.loadMods(ftb);
        return new Host(ServerLauncher.startServer(dir, voidDimensions));
    }

    public ServerPlayer join(String name) {
        ServerPlayer player = ServerLauncher.join(server, name);
        // One tick lets join-time handling, such as the start chunk, run before the test
        // continues.
        tick(1);
        return player;
    }

    public void tick(int ticks) {
        // The supplier answers "time left" with true, so every tick does its full work.
        for (int i = 0; i < ticks; i++) server.tickServer(() -> true);
    }

    /** What the player was sent since the last call. */
    public static List<Packet<?>> sent(ServerPlayer player) {
        // Draining empties the queue: each call returns only what arrived since the last one.
        return player.connection.getConnection().drain();
    }

    /** The chat lines the player was sent since the last call, as text. */
    public static List<String> chat(ServerPlayer player) {
        return sent(player).stream().filter(ClientboundSystemChatPacket.class::isInstance)
                .map(p -> ((ClientboundSystemChatPacket) p).content().getString()).toList();
    }

    /** Runs the command as the player (at their permission level), and returns the chat it caused. */
    public List<String> run(ServerPlayer player, String command) {
        // Drains chat from earlier actions, so only the command's own lines are returned.
        chat(player);
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        return chat(player);
    }
}
