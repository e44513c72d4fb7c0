// Stand-in for Minecraft's ServerLevel.
package net.minecraft.server.level;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundExplodePacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final ServerLevelData levelData;
    private final DimensionDataStorage dataStorage;
    private final LevelLightEngine lightEngine;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, ChunkGenerator generator,
                       ServerLevelData levelData, DimensionDataStorage dataStorage) {
        super(dimension, type, generator, false);
        this.server = server;
        this.levelData = levelData;
        this.dataStorage = dataStorage;
        this.chunkSource = new ServerChunkCache(this, generator);
        this.lightEngine = new LevelLightEngine(chunkSource, true, type.hasSkyLight());
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public LevelLightEngine getLightEngine() {
        return lightEngine;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public BlockPos getSharedSpawnPos() {
        return levelData.getSpawnPos();
    }

    public List<ServerPlayer> players() {
        return players;
    }

    @Override
    public LevelChunk getChunk(int x, int z) {
        return chunkSource.getChunk(x, z);
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        chunkSource.blockChanged(pos);
    }

    public MapItemSavedData getMapData(MapId id) {
        return server.overworld().getDataStorage().get(new MapItemSavedData.Factory<>(() -> null, (tag, r) -> null, null), id.key());
    }

    public void setMapData(MapId id, MapItemSavedData data) {
        server.overworld().getDataStorage().set(id.key(), data);
    }

    public MapId getFreeMapId() {
        // Ids come from an in-memory counter that starts at 0 and is not saved, unlike Minecraft,
        // which keeps the counter in the overworld's saved data.
        return new MapId(server.nextMapId());
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        super.addFreshEntity(entity);
        chunkSource.chunkMap.addEntity(entity);
        // Always true, unlike Minecraft, which returns false when the entity is refused, for
        // instance for a UUID already in the level.
        return true;
    }

    @Override
    public void removeEntity(Entity entity) {
        super.removeEntity(entity);
        chunkSource.chunkMap.removeEntity(entity);
        if (entity instanceof ServerPlayer player && players.remove(player)) chunkSource.chunkMap.removePlayer(player);
    }

    /** Puts a player into this level and shows them its chunks. */
    public void addNewPlayer(ServerPlayer player) {
        players.add(player);
        addFreshEntity(player);
        chunkSource.move(player);
    }

    /**
     * The nearest position, on rings of growing distance from the origin in steps of
     * {@code horizontalStep} up to {@code radius} blocks, whose biome the filter accepts.
     */
    public Pair<BlockPos, Holder<Biome>> findClosestBiome3d(Predicate<Holder<Biome>> filter, BlockPos origin, int radius,
                                                           int horizontalStep, int verticalStep) {
        // verticalStep is ignored and only the origin's height is searched, unlike Minecraft,
        // which also steps through heights.
        for (int ring = 0; ring <= radius; ring += horizontalStep) {
            Pair<BlockPos, Holder<Biome>> best = null;
            double bestDistance = Double.MAX_VALUE;
            for (int dx = -ring; dx <= ring; dx += horizontalStep) {
                for (int dz = -ring; dz <= ring; dz += horizontalStep) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    BlockPos pos = origin.offset(dx, 0, dz);
                    Holder<Biome> biome = getBiome(pos);
                    double distance = Math.hypot(dx, dz);
                    if (distance < bestDistance && filter.test(biome)) {
                        best = Pair.of(pos, biome);
                        bestDistance = distance;
                    }
                }
            }
            if (best != null) return best;
        }
        return null;
    }

    @Override
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        for (ServerPlayer player : players) {
            // The range is always 16 blocks, whatever the volume, unlike Minecraft, where a volume
            // above 1 widens it to 16 times the volume.
            if (player != except && player.position().distanceTo(Vec3.atCenterOf(pos)) <= 16) {
                player.connection.send(new ClientboundSoundPacket(sound, source, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, volume, pitch));
            }
        }
    }

    @Override
    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        Explosion explosion = super.explode(source, x, y, z, radius, interaction);
        for (ServerPlayer player : players) {
            if (player.position().distanceTo(explosion.center()) < 64) {
                // Knockback is always zero here, unlike Minecraft, which sends each player the
                // push the explosion gave them.
                player.connection.send(new ClientboundExplodePacket(x, y, z, radius, explosion.getToBlow(), Vec3.ZERO,
                        Explosion.BlockInteraction.DESTROY, ParticleTypes.EXPLOSION, ParticleTypes.EXPLOSION_EMITTER,
                        SoundEvents.GENERIC_EXPLODE));
            }
        }
        return explosion;
    }

    /** Moves every entity but the players, then updates spawning and what each player sees. */
    public void tick(BooleanSupplier hasTimeLeft) {
        for (Entity entity : List.copyOf(entities)) {
            if (entity instanceof Player || entity.isRemoved() || entity.isPassenger()) continue;
            entity.tick();
            // Only the Post event is posted, unlike NeoForge, which also posts a cancellable
            // EntityTickEvent.Pre before the entity ticks.
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            entity.positionPassengers();
        }
        chunkSource.tick();
    }
}
