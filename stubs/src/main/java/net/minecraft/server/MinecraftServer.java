// Stand-in for Minecraft's MinecraftServer.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.ServerLevelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;

/** A world folder, its levels, the players and the commands; {@link #tickServer} runs one tick. */
public class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Path worldDir;
    private final RegistryAccess registryAccess = new RegistryAccess(Map.of(Registries.BIOME, Biomes.registry()));
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final ServerLevelData levelData = new ServerLevelData();
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Commands commands;
    private int tickCount;
    private int nextMapId;
    private volatile boolean running = true;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /** Adds a level; the overworld keeps the world's saved data in {@code data/}, others in their own folders. */
    public ServerLevel addLevel(ResourceKey<Level> key, DimensionType type, ChunkGenerator generator) {
        Path data = key == Level.OVERWORLD ? worldDir.resolve("data")
                : worldDir.resolve("dimensions").resolve(key.location().getNamespace()).resolve(key.location().getPath()).resolve("data");
        ServerLevel level = new ServerLevel(this, key, type, generator, levelData, new DimensionDataStorage(data, registryAccess));
        levels.put(key, level);
        return level;
    }

    /**
     * Reads the world's spawn, or for a new world lets {@link LevelEvent.CreateSpawnPosition} place it (else it is
     * the surface at 0, 0), then posts {@link LevelEvent.Load} for every level and makes the commands.
     */
    public void loadLevels() {
        try {
            CompoundTag saved = NbtIo.read(worldDir.resolve("level.dat"));
            if (saved != null) {
                levelData.setSpawn(new BlockPos(saved.getInt("SpawnX"), saved.getInt("SpawnY"), saved.getInt("SpawnZ")), 0);
            } else if (!NeoForge.EVENT_BUS.post(new LevelEvent.CreateSpawnPosition(overworld(), levelData)).isCanceled()) {
                // Unless a listener cancels the event, the spawn is simply the top motion-blocking
                // block at 0, 0, unlike Minecraft, which searches for a suitable spawn spot.
                levelData.setSpawn(new BlockPos(0, overworld().getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0), 0);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        levels.values().forEach(level -> NeoForge.EVENT_BUS.post(new LevelEvent.Load(level)));
        commands = new Commands();
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public int getTickCount() {
        return tickCount;
    }

    public int nextMapId() {
        return nextMapId++;
    }

    public boolean isRunning() {
        return running;
    }

    public int getProfilePermissions(GameProfile profile) {
        // Ops always get level 4 here, unlike Minecraft, which uses the level stored in the
        // player's op list entry.
        return playerList.isOp(profile) ? 4 : 0;
    }

    /** Runs the task at the start of the next tick, on the server thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, net.minecraft.world.phys.Vec3.atCenterOf(levelData.getSpawnPos()), overworld(), 4,
                "Server", null, this, false);
    }

    @Override
    public void sendSystemMessage(Component message) {
        LOGGER.info(message.getString());
    }

    /** The queued tasks, every level, then every player's connection. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        levels.values().forEach(level -> level.tick(hasTimeLeft));
        for (ServerPlayer player : java.util.List.copyOf(playerList.getPlayers())) {
            player.connection.tick();
        }
    }

    public void halt(boolean wait) {
        // The wait flag is ignored, unlike Minecraft, which with true also waits for the server
        // thread to end.
        running = false;
    }

    /** Logs everyone out, saves the world and posts {@link ServerStoppedEvent}. */
    public void stopServer() {
        running = false;
        playerList.removeAll();
        levels.values().forEach(level -> level.getDataStorage().save());
        CompoundTag spawn = new CompoundTag();
        spawn.putInt("SpawnX", levelData.getSpawnPos().getX());
        spawn.putInt("SpawnY", levelData.getSpawnPos().getY());
        spawn.putInt("SpawnZ", levelData.getSpawnPos().getZ());
        try {
            // This level.dat holds only the three spawn coordinates at its root, unlike
            // Minecraft's, which keeps them among the world data under a Data tag.
            NbtIo.write(spawn, worldDir.resolve("level.dat"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }
}
