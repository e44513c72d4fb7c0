package com.obnerel.chunkmarket.land;

import com.obnerel.chunkmarket.Config;
import com.obnerel.money.api.AccountId;
import com.obnerel.money.api.MoneyAPI;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * The pricing curve and trade. A player's Nth purchase costs
 * {@code basePrice * (1 + priceIncreasePercent / 100) ^ N}, handled in cents. With
 * {@code freeFirstChunk} set, a player's first chunk in a dimension is granted without charge.
 */
public final class Market {

    private Market() {}

    /** What purchase number {@code purchases} (0-based) costs, in cents. Capped at 10^17. */
    public static long price(int purchases) {
        // Example: base 10 and 50% increase give 1000 cents for purchase 0, 1500 for purchase 1,
        // 2250 for purchase 2.
        double cents = Config.BASE_PRICE.get() * 100.0
                * Math.pow(1 + Config.PRICE_INCREASE_PERCENT.get() / 100.0, purchases);
        // The cap is checked on the double before rounding, so a huge exponent or an infinite pow
        // result never reaches Math.round; the ceiling is 10^17 cents.
        return cents >= 1.0e17 ? 100_000_000_000_000_000L : Math.round(cents);
    }

    /** The price of this player's next chunk. */
    public static long nextPrice(ServerPlayer player) {
        // Priced by the purchase count over all dimensions, not by the chunks owned in the current
        // one.
        return price(Land.store(player.server).territory(Land.account(player)).purchases());
    }

    /** Why {@code player} cannot buy this chunk, or {@code null} when they can. Shared by
     *  {@link #buy}, {@link #offer} and {@link #hint}, so they never disagree. */
    static Component refusal(ServerPlayer player, ResourceKey<Level> dimension, int x, int z) {
        // Dimensions that are not locked are fully open, so there is nothing to sell there.
        if (!Land.locked(dimension)) {
            return Component.translatable("chunkmarket.buy.open");
        }
        AccountId account = Land.account(player);
        LandStore store = Land.store(player.server);
        if (store.owns(account, dimension, x, z)) {
            return Component.translatable("chunkmarket.buy.owned");
        }
        // Emptiness is per dimension: a player's first chunk in each dimension follows the
        // stand-here rule, even with land elsewhere.
        LongSet own = store.territory(account).in(dimension);
        if (own.isEmpty()) {
            // A player's first chunk in a dimension must be the one they are standing in.
            ChunkPos here = player.chunkPosition();
            // Both the dimension and the chunk must match, so a first chunk cannot be picked
            // remotely or from another dimension.
            if (player.serverLevel().dimension() != dimension || here.x != x || here.z != z) {
                return Component.translatable("chunkmarket.buy.first_here");
            }
        } else if (Config.ADJACENT_ONLY.get() && !adjacent(own, x, z)) {
            return Component.translatable("chunkmarket.buy.not_adjacent");
        }
        return null;
    }

    /**
     * Only the four edge neighbours count; a chunk touching owned land only at a corner is not
     * adjacent.
     */
    static boolean adjacent(LongSet own, int x, int z) {
        return own.contains(ChunkPos.asLong(x + 1, z)) || own.contains(ChunkPos.asLong(x - 1, z))
                || own.contains(ChunkPos.asLong(x, z + 1)) || own.contains(ChunkPos.asLong(x, z - 1));
    }

    /** Buys the chunk for {@code player}: grants the free first chunk, or charges them and
     *  records the purchase, then unlocks it on the client. Returns false when refused, with
     *  the reason already messaged to the player. */
    public static boolean buy(ServerPlayer player, int x, int z) {
        ServerLevel level = player.serverLevel();
        Component refusal = refusal(player, level.dimension(), x, z);
        if (refusal != null) {
            player.sendSystemMessage(refusal.copy().withStyle(ChatFormatting.RED));
            return false;
        }

        AccountId account = Land.account(player);
        LandStore store = Land.store(player.server);
        // Read before anything is added, so it reflects whether this is the first chunk in the
        // dimension.
        boolean first = store.territory(account).in(level.dimension()).isEmpty();
        if (first && Config.FREE_FIRST_CHUNK.get()) {
            // Granted with counting off, so the free chunk does not raise the next price.
            grant(level, account, x, z);
            player.sendSystemMessage(Component.translatable("chunkmarket.buy.free", x, z)
                    .withStyle(ChatFormatting.GREEN));
            return true;
        }
        long price = price(store.territory(account).purchases());

        // A price of zero skips the withdrawal, so a zero base price never touches the money API.
        if (price > 0) {
            var paid = MoneyAPI.withdraw(player.server, account, price);
            if (!paid.success()) {
                player.sendSystemMessage(Component.translatable("chunkmarket.buy.too_expensive",
                        MoneyAPI.format(price), MoneyAPI.format(MoneyAPI.balance(player.server, account)))
                        .withStyle(ChatFormatting.RED));
                return false;
            }
        }

        // Recorded only after the withdrawal succeeded; the true flag counts it as a purchase,
        // which raises nextPrice below.
        store.add(account, level.dimension(), x, z, true);
        Land.changed(level, account, x, z);

        player.sendSystemMessage(Component.translatable("chunkmarket.buy.done",
                x, z, MoneyAPI.format(price), MoneyAPI.format(nextPrice(player)))
                .withStyle(ChatFormatting.GREEN));
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6f, 1.2f);
        return true;
    }

    /** Admin grant: unlock without charging and without counting purchases. */
    public static void grant(ServerLevel level, AccountId account, int x, int z) {
        // Notifies only when the chunk was newly added, so granting an owned chunk sends nothing.
        if (Land.store(level.getServer()).add(account, level.dimension(), x, z, false)) {
            Land.changed(level, account, x, z);
        }
    }

    /** Admin grant: unlock a square of chunks around a centre, reporting all added chunks in one
     *  change notification. Returns how many chunks were newly added. */
    public static int grantSquare(ServerLevel level, AccountId account, int centerX, int centerZ, int radius) {
        LandStore store = Land.store(level.getServer());
        LongArrayList added = new LongArrayList();
        // Covers a (2r+1) by (2r+1) square; radius 0 is the centre chunk alone, radius 2 is 25
        // chunks.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (store.add(account, level.dimension(), centerX + dx, centerZ + dz, false)) {
                    added.add(ChunkPos.asLong(centerX + dx, centerZ + dz));
                }
            }
        }
        // Sent even when nothing was added, with an empty list.
        Land.changed(level, account, added);
        return added.size();
    }

    /** A chat offer for the chunk: a describing line with a one-click {@code /chunks buy}
     *  button, already filtered through {@link #refusal} so the button is absent when buying is
     *  not currently allowed. */
    static Component offer(ServerPlayer player, int x, int z) {
        Component refusal = refusal(player, player.serverLevel().dimension(), x, z);
        if (refusal != null) {
            return refusal.copy().withStyle(ChatFormatting.GRAY);
        }
        // Run on click as the clicking player; refusal is checked again in buy, so a stale button
        // cannot bypass it.
        String command = "/chunks buy " + x + " " + z;
        MutableComponent button = Component.translatable("chunkmarket.offer.button")
                .withStyle(style -> style.withColor(ChatFormatting.GREEN).withBold(true)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                Component.literal(command))));
        return Component.translatable("chunkmarket.offer", x, z, MoneyAPI.format(nextPrice(player)))
                .withStyle(ChatFormatting.YELLOW)
                .append(" ")
                .append(button);
    }

    /**
     * A line telling what the chunk costs, or why it cannot be bought. Unlike {@link #offer}
     * it carries no click action.
     */
    static Component hint(ServerPlayer player, int x, int z) {
        Component refusal = refusal(player, player.serverLevel().dimension(), x, z);
        if (refusal != null) {
            return Component.translatable("chunkmarket.hint.blocked", x, z, refusal)
                    .withStyle(ChatFormatting.GRAY);
        }
        return Component.translatable("chunkmarket.hint", x, z, MoneyAPI.format(nextPrice(player)))
                .withStyle(ChatFormatting.YELLOW);
    }
}
