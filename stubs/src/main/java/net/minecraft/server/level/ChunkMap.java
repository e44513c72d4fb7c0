// Stand-in for Minecraft's ChunkMap.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

/** Which chunks each player is sent, and which entities each player sees. */
public class ChunkMap {
    /** How many chunks a player sees in each direction. */
    public static final int VIEW_DISTANCE = 2;
    final ServerLevel level;
    private final Map<Entity, Set<ServerPlayer>> seenBy = new LinkedHashMap<>();

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    void addEntity(Entity entity) {
        seenBy.put(entity, new HashSet<>());
        level.players().forEach(player -> updatePlayer(entity, player));
    }

    void removeEntity(Entity entity) {
        Set<ServerPlayer> seers = seenBy.remove(entity);
        if (seers != null) {
            seers.forEach(player -> player.connection.send(new ClientboundRemoveEntitiesPacket(entity.getId())));
        }
    }

    /** Forgets a player who left this level. */
    void removePlayer(ServerPlayer player) {
        seenBy.values().forEach(seers -> seers.remove(player));
        player.setChunkTrackingView(ChunkTrackingView.EMPTY);
    }

    /**
     * Follows a player's move: chunks that enter their view are marked pending, chunks that leave
     * it are dropped, then every entity is paired or unpaired for them.
     */
    public void move(ServerPlayer player) {
        ChunkTrackingView old = player.getChunkTrackingView();
        ChunkTrackingView now = ChunkTrackingView.of(player.chunkPosition(), VIEW_DISTANCE);
        if (!now.equals(old)) {
            player.setChunkTrackingView(now);
            old.forEach(pos -> {
                if (!now.contains(pos.x, pos.z)) player.connection.chunkSender.dropChunk(player, pos);
            });
            now.forEach(pos -> {
                if (!old.contains(pos.x, pos.z)) player.connection.chunkSender.markChunkPendingToSend(level.getChunk(pos.x, pos.z));
            });
        }
        List.copyOf(seenBy.keySet()).forEach(entity -> updatePlayer(entity, player));
    }

    public boolean isChunkTracked(ServerPlayer player, int chunkX, int chunkZ) {
        return player.getChunkTrackingView().contains(chunkX, chunkZ)
                && !player.connection.chunkSender.isPending(ChunkPos.asLong(chunkX, chunkZ));
    }

    /** The players that track the chunk, or with {@code boundaryOnly} those who have it on the edge of their view. */
    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean boundaryOnly) {
        return level.players().stream().filter(player -> isChunkTracked(player, pos.x, pos.z)
                && (!boundaryOnly || player.getChunkTrackingView() instanceof ChunkTrackingView.Positioned view
                && Math.max(Math.abs(pos.x - view.center().x), Math.abs(pos.z - view.center().z)) == view.viewDistance())).toList();
    }

    /** Pairs and unpairs every entity for every player. */
    protected void tick() {
        for (Entity entity : List.copyOf(seenBy.keySet())) {
            level.players().forEach(player -> updatePlayer(entity, player));
        }
    }

    private void updatePlayer(Entity entity, ServerPlayer player) {
        Set<ServerPlayer> seers = seenBy.get(entity);
        if (seers == null || player.connection == null) return;
        ChunkPos at = entity.chunkPosition();
        // Seeing an entity needs only its chunk tracked here; Minecraft also limits it by a
        // per-type tracking range.
        boolean sees = entity != player && player.serverLevel() == level && isChunkTracked(player, at.x, at.z);
        if (sees && seers.add(player)) {
            player.connection.send(new ClientboundAddEntityPacket(entity));
        } else if (!sees && seers.remove(player)) {
            player.connection.send(new ClientboundRemoveEntitiesPacket(entity.getId()));
        }
    }
}
