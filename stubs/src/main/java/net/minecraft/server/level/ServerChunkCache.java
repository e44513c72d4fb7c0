// Stand-in for Minecraft's ServerChunkCache.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LocalMobCapCalculator;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LightChunkGetter;

/** The level's loaded chunks; a chunk loads when it is first asked for and stays loaded. */
public class ServerChunkCache implements LightChunkGetter {
    /** Chunk radius around each player in which mobs may spawn naturally. */
    private static final int SPAWN_RADIUS = 8;
    public final ChunkMap chunkMap;
    final ServerLevel level;
    private final ChunkGenerator generator;
    private final Long2ObjectOpenHashMap<LevelChunk> loaded = new Long2ObjectOpenHashMap<>();
    private NaturalSpawner.SpawnState lastSpawnState;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
        this.chunkMap = new ChunkMap(level);
    }

    @Override
    public BlockGetter getLevel() {
        return level;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public LevelChunk getChunk(int x, int z) {
        return loaded.computeIfAbsent(ChunkPos.asLong(x, z), pos -> new LevelChunk(level, new ChunkPos(x, z)));
    }

    public LevelChunk getChunkNow(int x, int z) {
        return loaded.get(ChunkPos.asLong(x, z));
    }

    public NaturalSpawner.SpawnState getLastSpawnState() {
        return lastSpawnState;
    }

    public void move(ServerPlayer player) {
        chunkMap.move(player);
    }

    /** Sends the block to the players that track its chunk. */
    public void blockChanged(BlockPos pos) {
        // The packet goes out at once, unlike Minecraft, which collects a chunk's changes and
        // sends them during the tick.
        var update = new ClientboundBlockUpdatePacket(pos, level.getBlockState(pos));
        chunkMap.getPlayers(new ChunkPos(pos), false).forEach(player -> player.connection.send(update));
    }

    public void tick() {
        tickChunks();
        chunkMap.tick();
    }

    private void tickChunks() {
        // The chunks within spawn reach of a player who is not spectating, each counted once.
        LongOpenHashSet spawnable = new LongOpenHashSet();
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;
            ChunkPos at = player.chunkPosition();
            for (int dx = -SPAWN_RADIUS; dx <= SPAWN_RADIUS; dx++) {
                for (int dz = -SPAWN_RADIUS; dz <= SPAWN_RADIUS; dz++) {
                    spawnable.add(ChunkPos.asLong(at.x + dx, at.z + dz));
                }
            }
        }
        int count = spawnable.size();
        // Only the spawn state is built and no mobs spawn, unlike Minecraft, whose chunk tick also
        // runs natural spawning and random ticks.
        lastSpawnState = NaturalSpawner.createState(count, level.getAllEntities(), (pos, consumer) -> {
            LevelChunk chunk = getChunkNow(ChunkPos.getX(pos), ChunkPos.getZ(pos));
            if (chunk != null) consumer.accept(chunk);
        }, new LocalMobCapCalculator(chunkMap));
    }
}
