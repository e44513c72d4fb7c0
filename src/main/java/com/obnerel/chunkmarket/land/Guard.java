package com.obnerel.chunkmarket.land;

import com.obnerel.chunkmarket.Config;
import com.obnerel.money.api.AccountId;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Keeps players off land hidden from them and refuses changes to land they
 * may not change.
 */
public final class Guard {

    /** Where each player last stood on ground not hidden from them, to put them back there. */
    private record Spot(ResourceKey<Level> dimension, Vec3 position) {}

    /**
     * Keyed by UUID and cleared at logout and server stop; a respawn drops the entry so an old
     * death spot is not reused.
     */
    private static final Map<UUID, Spot> LAST_SAFE = new HashMap<>();

    /** The last plot offer, so a held click does not repeat it. */
    private record Offer(long chunk, int tick) {}

    /**
     * Forgotten at logout and respawn, so a returning player, or a new body whose tick count starts again, can be
     * offered again at once.
     */
    private static final Map<UUID, Offer> LAST_OFFER = new HashMap<>();

    private Guard() {}

    // --- identity ----------------------------------------------------------

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Land.refreshAccount(player);
            // A login may land a player on hidden ground in a dimension where they own nothing;
            // the free claim is tried first.
            grantStart(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        Land.forget(id);
        LAST_SAFE.remove(id);
        LAST_OFFER.remove(id);
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) grantStart(player);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            LAST_SAFE.remove(player.getUUID());
            LAST_OFFER.remove(player.getUUID());
            grantStart(player);
        }
    }

    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level) Land.noteVoid(level);
    }

    /** Drops all per-server state. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        LAST_SAFE.clear();
        LAST_OFFER.clear();
        Land.clear();
        FakeChunk.clear();
    }

    // --- the initial deed ---------------------------------------------------

    /**
     * A free claim where they stand, if that is on and they own nothing yet
     * in this dimension. Returns whether a claim was granted.
     */
    private static boolean grantStart(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Only in locked dimensions with the free first chunk turned on; fake players never get
        // one, and spectators, whom the land does not hold, only once they play.
        if (!Config.FREE_FIRST_CHUNK.get() || !Land.locked(level.dimension())) return false;
        if (player instanceof FakePlayer || player.isSpectator()) return false;

        AccountId account = Land.account(player);
        // The test is per account, so a team that owns any chunk here gives no member a free one.
        if (!Land.store(player.server).territory(account).in(level.dimension()).isEmpty()) return false;

        ChunkPos pos = player.chunkPosition();
        Market.grant(level, account, pos.x, pos.z);
        return true;
    }

    // --- ground you may not walk on ------------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player instanceof FakePlayer) return;
        // Every 100 ticks, about 5 seconds, the account is looked up again in case the team
        // changed without an event.
        if (player.tickCount % 100 == 0) Land.refreshAccount(player);
        if (player.isSpectator() || !Land.locked(player.serverLevel().dimension())) return;

        ChunkPos here = player.chunkPosition();
        boolean onHiddenGround = Land.locked(player.serverLevel().dimension())
                && Land.hidden(player, here.x, here.z);

        // Ground not hidden from them is safe to return to later.
        if (!onHiddenGround) {
            LAST_SAFE.put(player.getUUID(), new Spot(player.serverLevel().dimension(), player.position()));
            // The aim hint is checked every 10 ticks, not every tick, because it walks the sight
            // line.
            if (player.tickCount % 10 == 0) showHint(player);
            return;
        }

        // Someone owning nothing here gets this chunk for free.
        if (grantStart(player)) return;

        // Reached only on hidden ground when no free claim was granted.
        putBack(player);
    }

    /** Move someone off ground hidden from them. */
    private static void putBack(ServerPlayer player) {
        ServerLevel level = player.serverLevel();

        // The last safe spot may have become hidden since; only use it if not.
        Spot safe = LAST_SAFE.get(player.getUUID());
        // The saved spot is used only if it is in this dimension and its chunk is not hidden now;
        // >> 4 turns a block coordinate into a chunk one.
        Vec3 target = (safe != null && safe.dimension() == level.dimension()
                && !Land.hidden(player, Mth.floor(safe.position().x) >> 4,
                Mth.floor(safe.position().z) >> 4))
                ? safe.position() : null;
        if (target == null) target = nearestOwned(player);
        // With no safe spot and no standable owned chunk the player stays where they are and is
        // tried again next tick.
        if (target == null) return;

        // Dismounted, stopped and fall distance cleared so the move carries no momentum or fall
        // damage.
        player.stopRiding();
        player.teleportTo(level, target.x, target.y, target.z, player.getYRot(), player.getXRot());
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0;
    }

    /**
     * A place to stand in one of the nearest chunks of your land, or
     * {@code null} if none of them has one.
     */
    private static Vec3 nearestOwned(ServerPlayer player) {
        LongSet own = Land.store(player.server).territory(Land.account(player)).in(player.serverLevel().dimension());
        ChunkPos here = player.chunkPosition();
        // Only the CHUNKS_TRIED nearest owned chunks are searched, by squared chunk distance, so a
        // big territory costs at most 8 chunk searches.
        long[] nearest = own.longStream().boxed()
                .sorted(Comparator.comparingInt(here::distanceSquared))
                .limit(CHUNKS_TRIED)
                .mapToLong(Long::longValue)
                .toArray();
        for (long packed : nearest) {
            // Owned chunks in a dimension with a ceiling are searched near the player's own
            // height.
            Vec3 spot = standIn(player.serverLevel(), new ChunkPos(packed), Mth.floor(player.getY()));
            if (spot != null) return spot;
        }
        return null;
    }

    /** How many of the nearest owned chunks to try. */
    private static final int CHUNKS_TRIED = 8;

    /** Every column of a chunk, nearest its middle first. Fixed data, sorted once. */
    private static final int[][] COLUMNS_FROM_MIDDLE = IntStream.range(0, 256)
            .mapToObj(i -> new int[]{i & 15, i >> 4})
            .sorted(Comparator.comparingInt(c -> (c[0] - 8) * (c[0] - 8) + (c[1] - 8) * (c[1] - 8)))
            .toArray(int[][]::new);

    /**
     * Somewhere in this chunk a player can stand.
     * <p>
     * Without a ceiling: the surface of the first standable column, nearest
     * the middle first, else the middle column's surface, or {@code null} if
     * that is empty too.
     * <p>
     * With a ceiling: a few columns are searched up and down from
     * {@code from}, nearest heights first; if none fits, the middle of the
     * chunk at that height.
     */
    public static Vec3 standIn(ServerLevel level, ChunkPos chunk, int from) {
        // Load the chunk so its heightmap and blocks are real.
        level.getChunk(chunk.x, chunk.z);

        int mx = chunk.getMiddleBlockX();
        int mz = chunk.getMiddleBlockZ();

        if (!level.dimensionType().hasCeiling()) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int[] column : COLUMNS_FROM_MIDDLE) {
                int x = chunk.getMinBlockX() + column[0];
                int z = chunk.getMinBlockZ() + column[1];
                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);

                // A height at the build floor means the column has no blocks to stand on.
                if (y > level.getMinBuildHeight() && standable(level, pos, x, y, z)) {
                    return new Vec3(x + 0.5, y, z + 0.5);
                }
            }
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, mx, mz);
            // Falls back to the middle column even if it is not standable, so the player may land
            // in fluid or a tight spot.
            return y > level.getMinBuildHeight() ? new Vec3(mx + 0.5, y, mz + 0.5) : null;
        }

        // Two below the logical top so a two-block standing space fits under the ceiling.
        int ceiling = level.getMinBuildHeight() + level.dimensionType().logicalHeight() - 2;
        // Kept strictly above the floor so the block under the feet exists.
        int top = Mth.clamp(from, level.getMinBuildHeight() + 1, ceiling);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // Nine columns: the middle, the four quarter points, and four edge midpoints.
        int[][] columns = {{8, 8}, {4, 4}, {12, 12}, {4, 12}, {12, 4}, {8, 2}, {8, 14}, {2, 8}, {14, 8}};
        for (int[] column : columns) {
            int x = chunk.getMinBlockX() + column[0];
            int z = chunk.getMinBlockZ() + column[1];

            // Step away from `top`, below first, staying above the floor and
            // at or below the ceiling.
            for (int d = 0; d <= ceiling - level.getMinBuildHeight(); d++) {
                // At each distance the spot below is tried before the one above, so the nearest
                // lower floor wins ties.
                if (top - d > level.getMinBuildHeight() && standable(level, pos, x, top - d, z)) {
                    return new Vec3(x + 0.5, top - d, z + 0.5);
                }
                if (d > 0 && top + d <= ceiling && standable(level, pos, x, top + d, z)) {
                    return new Vec3(x + 0.5, top + d, z + 0.5);
                }
            }
        }
        // With nothing standable the middle at the start height is returned anyway, never null.
        return new Vec3(mx + 0.5, top, mz + 0.5);
    }

    /**
     * A sturdy floor and two open, dry blocks above it: legal to stand at
     * {@code y}. {@code pos} is reused scratch space.
     */
    private static boolean standable(ServerLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z) {
        pos.set(x, y - 1, z);
        // The block below must give full support on its top face.
        if (!level.getBlockState(pos).isFaceSturdy(level, pos, Direction.UP)) return false;

        pos.set(x, y, z);
        if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) return false;
        if (!level.getFluidState(pos).isEmpty()) return false;

        pos.set(x, y + 1, z);
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty() && level.getFluidState(pos).isEmpty();
    }

    // --- buying -------------------------------------------------------------

    /** The hidden chunk the player is aiming at, within reach, or {@code null}. */
    static ChunkPos aimedAt(ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // Reach is the player's block interaction range, attribute changes included.
        double reach = player.blockInteractionRange();

        // Walk the sight line in small steps rather than ray-trace it: we only
        // care that the land is hidden, not what block we hit.
        for (double d = 0; d <= reach; d += 0.2) {
            Vec3 point = eye.add(look.scale(d));
            BlockPos pos = BlockPos.containing(point);

            int x = pos.getX() >> 4;
            int z = pos.getZ() >> 4;
            // Hidden land is found before the solid check, so a solid block in a hidden chunk
            // still counts.
            if (Land.hidden(player, x, z)) return new ChunkPos(x, z);

            // A solid block ends the sight line.
            if (!player.serverLevel().getBlockState(pos).getCollisionShape(player.serverLevel(), pos).isEmpty()) {
                return null;
            }
        }
        return null;
    }


    private static void showHint(ServerPlayer player) {
        ChunkPos aimed = aimedAt(player);
        if (aimed == null) return;
        player.displayClientMessage(Market.hint(player, aimed.x, aimed.z), true);
    }

    private static boolean hiddenAt(Entity entity, BlockPos pos) {
        return entity instanceof ServerPlayer player && Land.hidden(player, pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Whether there is an {@code actor} and it may not change the block at {@code pos}. */
    private static boolean refused(Entity actor, BlockPos pos) {
        // With no actor, such as a place with no entity, nothing is refused.
        return actor != null && !Land.mayChange(actor, actor.level(), pos.getX(), pos.getZ());
    }

    // --- interaction ----------------------------------------------------------

    /**
     * Fake players are refused on land they may not change. Real players
     * clicking hidden land are refused and offered the chunk instead.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (player instanceof FakePlayer) {
            // Fake players are judged by whether they may change the block, not by what is hidden,
            // and get no offer.
            if (refused(player, event.getPos())) event.setCanceled(true);
            return;
        }

        if (!hiddenAt(player, event.getPos())) {
            // The clicked block is visible, but the face it was clicked on
            // leads into hidden land: deny the held item's use there.
            if (hiddenAt(player, event.getPos().relative(event.getHitVec().getDirection()))) {
                // Only the item is denied; the visible block itself can still be used.
                event.setUseItem(TriState.FALSE);
            }
            return;
        }

        // Cancelled for both hands, but only the main hand goes on to the offer, so one click
        // gives one message.
        event.setCanceled(true);
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        int x = event.getPos().getX() >> 4;
        int z = event.getPos().getZ() >> 4;

        // A held click would repeat the same offer every tick.
        Offer last = LAST_OFFER.get(player.getUUID());
        long chunk = ChunkPos.asLong(x, z);
        // The same chunk is offered again only after 40 ticks, about 2 seconds.
        if (last != null && last.chunk() == chunk && player.tickCount - last.tick() < 40) return;
        LAST_OFFER.put(player.getUUID(), new Offer(chunk, player.tickCount));

        player.sendSystemMessage(Market.offer(player, x, z));
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !refused(player, event.getPos())) return;
        event.setCanceled(true);
        if (!(player instanceof FakePlayer)) rebuildWall(player, event.getPos());
    }

    /**
     * Refused breaks are cancelled, and a real player is sent the wall block
     * again so their client does not keep the predicted break.
     */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player
                && refused(player, event.getPos())) {
            event.setCanceled(true);
            if (!(player instanceof FakePlayer)) rebuildWall(player, event.getPos());
        }
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // A multi-place is refused as a whole if any block it replaces is refused.
        if (event instanceof BlockEvent.EntityMultiPlaceEvent multi) {
            for (BlockSnapshot snapshot : multi.getReplacedBlockSnapshots()) {
                if (refused(event.getEntity(), snapshot.getPos())) {
                    event.setCanceled(true);
                    return;
                }
            }
        } else if (refused(event.getEntity(), event.getPos())) {
            event.setCanceled(true);
        }
    }

    /** Whether an interaction ray enters hidden ground on its way to what it hits. */
    public static boolean rayRefused(ServerPlayer player, BlockHitResult hit) {
        ServerLevel level = player.serverLevel();
        if (!Land.locked(level.dimension())) return false;

        // A fake player is judged only by the block it hits.
        if (player instanceof FakePlayer) {
            return hit.getType() == HitResult.Type.BLOCK && refused(player, hit.getBlockPos());
        }

        // A hit on a block in hidden land is refused outright.
        if (hit.getType() == HitResult.Type.BLOCK && hiddenAt(player, hit.getBlockPos())) return true;

        Vec3 eye = player.getEyePosition();
        Vec3 path = hit.getLocation().subtract(eye);
        double length = path.length();

        // Check each chunk the ray passes through from the eye to the hit.
        int lastX = Integer.MIN_VALUE;
        int lastZ = Integer.MIN_VALUE;
        // Sampled every 0.1 blocks and checked only when the chunk changes; a zero-length ray
        // checks only the eye's chunk.
        for (double d = 0; d <= length; d += 0.1) {
            Vec3 point = length == 0 ? eye : eye.add(path.scale(d / length));
            int x = Mth.floor(point.x) >> 4;
            int z = Mth.floor(point.z) >> 4;
            if (x == lastX && z == lastZ) continue;
            lastX = x;
            lastZ = z;
            // This check takes the level explicitly.
            if (Land.hidden(player, level, x, z)) return true;
        }
        return false;
    }

    private static void rebuildWall(ServerPlayer player, BlockPos pos) {
        BlockPos at = pos.immutable();
        // Sent a tick later so it arrives after the client's predicted break and resets it to the
        // wall block.
        player.server.execute(() -> player.connection.send(new ClientboundBlockUpdatePacket(at, FakeChunk.wall())));
    }
}
