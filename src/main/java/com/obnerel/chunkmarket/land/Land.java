package com.obnerel.chunkmarket.land;

import com.obnerel.chunkmarket.Config;
import com.obnerel.money.api.AccountId;
import com.obnerel.money.api.MoneyAPI;

import it.unimi.dsi.fastutil.longs.LongCollection;
import it.unimi.dsi.fastutil.longs.LongList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * The locked-dimension gate: which chunks a player may see and change, backed by the
 * {@link LandStore}, plus the bypass set and the record of all-air dimensions.
 */
public final class Land {
    private Land() {
    }

    private static final Map<UUID, AccountId> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Set<UUID> BYPASS = ConcurrentHashMap.newKeySet();
    /** Single-store cache. Invalidated by reference compare on server, so anything that swaps
     *  worlds without {@link #clear()} still sees a fresh store. */
    private static volatile MinecraftServer cachedServer;
    private static volatile LandStore cachedStore;

    public static LandStore store(MinecraftServer server) {
        LandStore store = cachedStore;
        // A different server instance means a new world, so the store is re-fetched even without
        // clear(). The two volatile fields are written separately, so a racing reader may pair a
        // new store with an old server and fetch once more.
        if (store == null || cachedServer != server) {
            // LandStore.get loads or creates the saved data on the overworld, so a fresh store
            // here reflects what is on disk.
            store = LandStore.get(server);
            cachedStore = store;
            cachedServer = server;
        }
        return store;
    }

    public static void clear() {
        // Called between server lifetimes, so no account, bypass or void record leaks into the
        // next world.
        ACCOUNTS.clear();
        BYPASS.clear();
        VOID.clear();
        cachedStore = null;
        cachedServer = null;
    }

    // A dimension is locked when the config lists it, unless it is an all-air dimension and
    // locking void dimensions is turned off.
    public static boolean locked(ResourceKey<Level> dimension) {
        // Both conditions must hold. A void dimension stays listed in the config but unlocks while
        // lockVoidDimensions is off.
        return Config.lockedDimensions().contains(dimension.location())
                && (Config.lockVoidDimensions() || !VOID.contains(dimension));
    }

    /** Dimensions whose generator is flat with only air layers. Filtered out of
     *  {@link #locked(ResourceKey)} when {@code lockVoidDimensions} is off. */
    private static final Set<ResourceKey<Level>> VOID = ConcurrentHashMap.newKeySet();

    /**
     * Records whether this dimension's generator is all air - a flat world whose layers are all air.
     * Anything else is removed from the record.
     */
    static void noteVoid(ServerLevel level) {
        // The record is rewritten on every call, so a dimension whose generator stops being
        // all-air leaves the set.
        if (level.getChunkSource().getGenerator() instanceof FlatLevelSource flat
                && flat.settings().getLayers().stream().allMatch(BlockBehaviour.BlockStateBase::isAir)) {
            VOID.add(level.dimension());
        } else {
            VOID.remove(level.dimension());
        }
    }

    public static AccountId account(final ServerPlayer player) {
        // The account is resolved once per UUID and cached. Changes need refreshAccount or forget,
        // or the old account keeps deciding visibility.
        return ACCOUNTS.computeIfAbsent(player.getUUID(), id -> MoneyAPI.accountOf(player));
    }

    /** Re-read the player's account into the cache. */
    public static void refreshAccount(final ServerPlayer player) {
        AccountId now = MoneyAPI.accountOf(player);
        AccountId before = ACCOUNTS.put(player.getUUID(), now);
        // The account changed, so the set of owned chunks changed too: repaint the view.
        if (before != null && !before.equals(now)) {
            // This runs only on a real change. A first lookup (before is null) or an equal account
            // sends nothing.
            resendView(player);
        }
    }

    /** Forget a player's cached account. */
    static void forget(final UUID player) {
        ACCOUNTS.remove(player);
    }

    /** Toggle full world sight. Returns the new state. */
    public static boolean toggleBypass(final ServerPlayer player) {
        // Add succeeds only when the id was absent, so the result is true; otherwise the remove
        // runs and the result is false. Either way the set ends in the returned state.
        boolean on = BYPASS.add(player.getUUID()) || !BYPASS.remove(player.getUUID());
        resendView(player);
        return on;
    }

    /** Should this player see this column hidden? */
    public static boolean hidden(final ServerPlayer player, final ServerLevel level, final int x, final int z) {
        return hidden(player, level.dimension(), x, z);
    }

    /** Same decision against a bare dimension key. */
    public static boolean hidden(final ServerPlayer player, final ResourceKey<Level> dimension, final int x, final int z) {
        // Fake players, unlocked dimensions and bypassing players see everything.
        if (player instanceof FakePlayer || !locked(dimension) || BYPASS.contains(player.getUUID())) {
            return false;
        }
        // A player sees a locked chunk only when their own account owns it. Claims by other
        // accounts still hide it.
        return !store(player.server).owns(account(player), dimension, x, z);
    }

    public static boolean hidden(final ServerPlayer player, final int x, final int z) {
        return hidden(player, player.serverLevel(), x, z);
    }

    // --- The wall on the server ---------------------------------------------

    /** Is locked-land protection on, and is this a locked server level? */
    public static boolean guarded(final Level level) {
        return level instanceof ServerLevel && Config.protectLockedLand() && locked(level.dimension());
    }

    /** Does anyone own this chunk? */
    public static boolean claimed(final ServerLevel level, final int x, final int z) {
        return store(level.getServer()).claimed(level.dimension(), x, z);
    }

    /** How many chunks the natural mob cap may count: in a guarded level, never more than the
     *  distinct claimed chunks within reach of non-spectator players. */
    public static int spawnableChunks(final ServerLevel level, final int vanilla) {
        // With no players there is nothing to clamp against, so the vanilla count is kept.
        if (!guarded(level) || level.players().isEmpty()) {
            return vanilla;
        }
        LandStore store = store(level.getServer());
        // A set, so chunks near several players count once.
        LongOpenHashSet owned = new LongOpenHashSet();
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) {
                continue;
            }
            ChunkPos centre = player.chunkPosition();
            // Each player scans a 17 by 17 square of chunks (radius 8), so 289 lookups per
            // non-spectator player.
            for (int dx = -MOB_CAP_RADIUS; dx <= MOB_CAP_RADIUS; dx++) {
                for (int dz = -MOB_CAP_RADIUS; dz <= MOB_CAP_RADIUS; dz++) {
                    int cx = centre.x + dx;
                    int cz = centre.z + dz;
                    if (store.claimed(level.dimension(), cx, cz)) {
                        owned.add(ChunkPos.asLong(cx, cz));
                    }
                }
            }
        }
        // This can only lower the vanilla figure. For example, vanilla 289 with 40 claimed chunks
        // in reach gives 40.
        return Math.min(vanilla, owned.size());
    }

    /** Chunk radius around each player that the mob cap clamp counts. */
    private static final int MOB_CAP_RADIUS = 8;

    /** Is there a wall between these two columns? Distinct columns only; the owner rule is the store's. */
    public static boolean walled(final ServerLevel level, final int ax, final int az, final int bx, final int bz) {
        // The same column is never walled from itself. The store rechecks this too.
        return (ax != bx || az != bz) && store(level.getServer()).walled(level.dimension(), ax, az, bx, bz);
    }

    // A connected player, not a fake one.
    private static boolean realPlayer(final Entity entity) {
        return entity instanceof ServerPlayer && !(entity instanceof FakePlayer);
    }

    /** Is this entity cut off from the given column? Real players by {@link #hidden}, everything
     *  else by the wall from its own column. Unguarded levels never cut. */
    public static boolean cutOff(final Entity entity, final int x, final int z) {
        // Entities outside a server level or in unguarded levels are never cut off.
        if (!(entity.level() instanceof ServerLevel level) || !guarded(level)) return false;
        if (realPlayer(entity)) return hidden((ServerPlayer) entity, level, x, z);
        // A block X or Z shifted right by 4 gives the chunk coordinate, and arithmetic shift
        // rounds negatives down, so block -1 falls in chunk -1.
        return walled(level, entity.getBlockX() >> 4, entity.getBlockZ() >> 4, x, z);
    }

    /** Same test between two entities: cut when either real player may not reach the other's column;
     *  between two non-players, the wall from the first to the second. */
    public static boolean cutOff(final Entity a, final Entity b) {
        // Entities in different levels are never cut off from each other.
        if (a.level() != b.level()) return false;
        boolean aPlayer = realPlayer(a);
        boolean bPlayer = realPlayer(b);
        // Between two non-players the test runs one way only, from a's column to b's. The store's
        // wall rule is symmetric, so order does not change the result.
        if (!aPlayer && !bPlayer) return cutOff(a, b.getBlockX() >> 4, b.getBlockZ() >> 4);
        // If either side is a real player, that player's own visibility decides. One hidden side
        // is enough to cut off both.
        return (aPlayer && cutOff(a, b.getBlockX() >> 4, b.getBlockZ() >> 4))
                || (bPlayer && cutOff(b, a.getBlockX() >> 4, a.getBlockZ() >> 4));
    }

    /**
     * May this actor change blocks in the chunk? Players are judged by {@link #hidden};
     * {@link FakePlayer}s may change anything in an unguarded level and only claimed chunks in a
     * guarded one. Other actors and non-server levels are always allowed.
     */
    public static boolean mayChange(final Entity actor, final Level level, final int blockX, final int blockZ) {
        if (!(level instanceof ServerLevel server)) return true;
        // Fake players have no account visibility, so in a guarded level they may act only on land
        // someone has claimed.
        if (actor instanceof FakePlayer) return !guarded(server) || claimed(server, blockX >> 4, blockZ >> 4);
        // Non-player actors such as mobs pass here. Players are blocked exactly where their view
        // is hidden.
        return !(actor instanceof ServerPlayer player) || !hidden(player, server, blockX >> 4, blockZ >> 4);
    }

    // --- Re-sending to clients ----------------------------------------------

    /** Re-send one chunk to one player, only if the player is in that level, tracks the chunk,
     *  and the chunk is loaded. */
    static void resend(final ServerPlayer player, final ServerLevel level, final int x, final int z) {
        // Chunks outside the player's level or tracking view are skipped, since the client has
        // nothing to refresh there.
        if (player.serverLevel() != level || !player.getChunkTrackingView().contains(x, z)) {
            return;
        }
        // getChunkNow does not load. An unloaded chunk is not re-sent and reaches the client when
        // it loads normally.
        LevelChunk chunk = level.getChunkSource().getChunkNow(x, z);
        if (chunk != null) {
            player.connection.chunkSender.markChunkPendingToSend(chunk);
        }
    }

    /** Repaint the player's whole tracked view, then re-send their masked maps. */
    static void resendView(final ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        player.getChunkTrackingView().forEach(pos -> resend(player, level, pos.x, pos.z));
        // The move update runs after the chunks are queued, and then maps are re-sent so map tiles
        // match the new visibility.
        repair(player);
        MapMask.resendMaps(player);
    }

    /** One chunk changed for this account: re-send it to the account's players in the level. */
    static void changed(final ServerLevel level, final AccountId account, final int x, final int z) {
        changed(level, account, LongList.of(ChunkPos.asLong(x, z)));
    }

    /** These chunks changed for this account: re-send only them, and only to players of that account. */
    static void changed(final ServerLevel level, final AccountId account, final LongCollection chunks) {
        if (chunks.isEmpty()) return;
        for (ServerPlayer player : level.players()) {
            // Only players of the changed account are repainted. Everyone else's visibility of
            // these chunks is unchanged.
            if (!account(player).equals(account)) continue;
            chunks.forEach(chunk -> resend(player, level, ChunkPos.getX(chunk), ChunkPos.getZ(chunk)));
            repair(player);
            MapMask.resendMaps(player);
        }
    }

    /**
     * Run the chunk map's move update for a connected, non-fake player after their view was repainted.
     */
    private static void repair(final ServerPlayer player) {
        // Fake players and players without a connection have no chunk view to refresh.
        if (player instanceof FakePlayer || player.connection == null) return;
        player.serverLevel().getChunkSource().chunkMap.move(player);
    }
}
