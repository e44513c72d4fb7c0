/*
 * Registers the /chunks command tree with Brigadier and routes each branch to a handler that reads
 * its arguments, works through Land, LandStore and Market, and answers in chat. The player
 * branches (info, map, buy) need a player as source; the admin branches sit behind permission
 * level 2 and act on a player selector, each target in its own current dimension. Buying always
 * ends in Market.buy, and the map tests buyability with Market.refusal, so the command's refusal
 * rules and prices stay the same as those of offers and hints. Each handler's int return becomes
 * the Brigadier command result.
 */
package com.obnerel.chunkmarket.land;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.obnerel.money.api.AccountId;
import com.obnerel.money.api.MoneyAPI;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * The {@code /chunks} command tree: show your land and upcoming prices, buy a chunk, inspect the
 * region through {@code /chunks map}, and an operator tree for grants, resets and bypass.
 */
public final class MarketCommand {

    /** How far {@code /chunks map} reaches when no radius is given. */
    static final int MAP_RADIUS = 5;
    /** Upper bound on a requested map radius. */
    private static final int MAX_MAP_RADIUS = 10;
    /** How many upcoming prices {@code /chunks} lists, the next purchase included. */
    static final int PRICES_SHOWN = 5;
    /** One map cell: a filled square glyph. */
    private static final String CELL = "\u25A0";

    private MarketCommand() {}

    /**
     * The permission check sits on the admin node, so it covers every admin subcommand. The map
     * radius is bounded to 1..MAX_MAP_RADIUS, so a map is at most 21 rows of 21 cells. A bare
     * /chunks buy falls back to the chunk the player aims at; the x z forms take chunk
     * coordinates, not block coordinates.
     */
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(Commands.literal("chunks")
                .executes(MarketCommand::info)
                .then(Commands.literal("map")
                        .executes(ctx -> map(ctx, MAP_RADIUS))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1, MAX_MAP_RADIUS))
                                .executes(ctx -> map(ctx, IntegerArgumentType.getInteger(ctx, "radius")))))
                .then(Commands.literal("buy")
                        .executes(MarketCommand::buyAimed)
                        .then(Commands.argument("x", IntegerArgumentType.integer())
                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                        .executes(ctx -> buy(ctx,
                                                IntegerArgumentType.getInteger(ctx, "x"),
                                                IntegerArgumentType.getInteger(ctx, "z"))))))
                .then(Commands.literal("admin")
                        .requires(s -> s.hasPermission(2))
                        .then(Commands.literal("unlock")
                                .then(players()
                                        .then(chunkArgs(true))))
                        .then(Commands.literal("lock")
                                .then(players()
                                        .then(chunkArgs(false))))
                        .then(Commands.literal("radius")
                                .then(players()
                                        .then(Commands.argument("r", IntegerArgumentType.integer(0, 32))
                                                .executes(MarketCommand::radius))))
                        .then(Commands.literal("reset")
                                .then(players()
                                        .executes(MarketCommand::reset)))
                        .then(Commands.literal("bypass")
                                .executes(MarketCommand::bypass))));
    }

    /**
     * Builds a fresh argument node on each call, so every admin branch gets its own; the name
     * "players" is what the handlers read back with EntityArgument.getPlayers.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, ?> players() {
        return Commands.argument("players", EntityArgument.players());
    }

    /**
     * Lock and unlock share this x z shape; the captured flag alone decides which branch setChunk
     * takes.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, ?> chunkArgs(boolean unlock) {
        return Commands.argument("x", IntegerArgumentType.integer())
                .then(Commands.argument("z", IntegerArgumentType.integer())
                        .executes(ctx -> setChunk(ctx, unlock)));
    }

    /**
     * Returns the number of chunks owned in the current dimension; that count is also the result
     * in an open dimension, where only the open message is sent.
     */
    private static int info(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ServerLevel level = player.serverLevel();
        LandStore.Territory territory = Land.store(player.server).territory(Land.account(player));
        ChunkPos here = player.chunkPosition();

        if (!Land.locked(level.dimension())) {
            player.sendSystemMessage(Component.translatable("chunkmarket.info.open"));
        } else {
            player.sendSystemMessage(Component.translatable("chunkmarket.info",
                    territory.in(level.dimension()).size(),
                    territory.purchases(),
                    MoneyAPI.format(Market.nextPrice(player)),
                    here.x,
                    here.z));
            // Lists price(purchases + i) for i from 0 to PRICES_SHOWN - 1. With 3 purchases made,
            // that is the prices of purchases 3 to 7, and the first entry equals nextPrice.
            StringBuilder upcoming = new StringBuilder();
            for (int i = 0; i < PRICES_SHOWN; i++) {
                upcoming.append(i == 0 ? "" : ", ")
                        .append(MoneyAPI.format(Market.price(territory.purchases() + i)));
            }
            player.sendSystemMessage(Component.translatable("chunkmarket.info.prices", upcoming.toString())
                    .withStyle(ChatFormatting.GRAY));
        }
        return territory.in(level.dimension()).size();
    }

    /**
     * Renders the region around the player as a grid: the player's own cell white, owned chunks
     * green, buyable yellow, locked dark gray. Every buyable cell is clickable, which pastes its
     * buy command into chat.
     */
    private static int map(CommandContext<CommandSourceStack> ctx, int radius) throws CommandSyntaxException {
        // Renders nothing in an unlocked dimension and returns 0.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ServerLevel level = player.serverLevel();
        if (!Land.locked(level.dimension())) {
            player.sendSystemMessage(Component.translatable("chunkmarket.info.open"));
            return 0;
        }
        ChunkPos here = player.chunkPosition();
        // Formatted once, so every buyable cell's tooltip and the legend show the same next price.
        String price = MoneyAPI.format(Market.nextPrice(player));

        player.sendSystemMessage(Component.translatable("chunkmarket.map.title", here.x, here.z)
                .withStyle(ChatFormatting.GOLD));
        // North (negative z) renders first: the grid is oriented like the world seen from above.
        for (int dz = -radius; dz <= radius; dz++) {
            // Each row is its own chat message, led by a space; radius 5 sends 11 rows between the
            // title and the legend.
            MutableComponent row = Component.literal(" ");
            for (int dx = -radius; dx <= radius; dx++) {
                // Only the centre cell, the player's own chunk, gets the self flag.
                row.append(cell(player, level, here.x + dx, here.z + dz, dx == 0 && dz == 0, price));
            }
            player.sendSystemMessage(row);
        }
        player.sendSystemMessage(Component.literal(" ")
                .append(Component.literal(CELL).withStyle(ChatFormatting.GREEN))
                .append(Component.translatable("chunkmarket.map.own").withStyle(ChatFormatting.GRAY))
                .append(Component.literal("  " + CELL).withStyle(ChatFormatting.YELLOW))
                .append(Component.translatable("chunkmarket.map.buyable", price).withStyle(ChatFormatting.GRAY))
                .append(Component.literal("  " + CELL).withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.translatable("chunkmarket.map.locked").withStyle(ChatFormatting.GRAY)));
        // Returns 1 for any drawn map, whatever its radius.
        return 1;
    }

    private static Component cell(ServerPlayer player, ServerLevel level, int x, int z, boolean self, String price) {
        // Any chunk Land.hidden does not hide from the player counts as owned here, so whatever
        // they can see is painted green.
        boolean own = !Land.hidden(player, level, x, z);
        // Market.refusal is only consulted for cells that are not visible; a null refusal means
        // buy would accept the chunk.
        boolean buyable = !own && Market.refusal(player, level.dimension(), x, z) == null;
        // Self takes precedence over every other state, so the centre cell is white even when
        // owned or buyable, while its tooltip and click still follow ownership and buyability.
        ChatFormatting colour = self ? ChatFormatting.WHITE
                : own ? ChatFormatting.GREEN
                : buyable ? ChatFormatting.YELLOW
                : ChatFormatting.DARK_GRAY;
        Component tip = own ? Component.translatable("chunkmarket.map.tip.own", x, z)
                : buyable ? Component.translatable("chunkmarket.map.tip.buyable", x, z, price)
                : Component.translatable("chunkmarket.map.tip.locked", x, z);
        String command = "/chunks buy " + x + " " + z;
        return Component.literal(CELL).withStyle(style -> {
            style = style.withColor(colour)
                    .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, tip));
            // Suggested rather than run, so the player sees the command before sending it.
            return buyable
                    ? style.withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command))
                    : style;
        });
    }

    /**
     * Guard.aimedAt gives null when no chunk is targeted; the command then fails with result 0 and
     * buys nothing.
     */
    private static int buyAimed(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ChunkPos aimed = Guard.aimedAt(player);
        if (aimed == null) {
            ctx.getSource().sendFailure(Component.translatable("chunkmarket.buy.aim"));
            return 0;
        }
        return buy(ctx, aimed.x, aimed.z);
    }

    /**
     * Market.buy has already messaged the player on refusal, so this only maps its outcome to 1 or
     * 0.
     */
    private static int buy(CommandContext<CommandSourceStack> ctx, int x, int z) throws CommandSyntaxException {
        return Market.buy(ctx.getSource().getPlayerOrException(), x, z) ? 1 : 0;
    }

    /**
     * The same x z applies in each target's own current dimension, so one call can touch different
     * dimensions. Unlocking goes through Market.grant, which neither charges nor counts a
     * purchase; locking notifies Land only when remove reports that a chunk was actually taken
     * away.
     */
    private static int setChunk(CommandContext<CommandSourceStack> ctx, boolean unlock)
            throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.getPlayers(ctx, "players");
        int x = IntegerArgumentType.getInteger(ctx, "x");
        int z = IntegerArgumentType.getInteger(ctx, "z");
        for (ServerPlayer player : players) {
            ServerLevel level = player.serverLevel();
            AccountId account = Land.account(player);
            if (unlock) {
                Market.grant(level, account, x, z);
            } else if (Land.store(player.server).remove(account, level.dimension(), x, z)) {
                Land.changed(level, account, x, z);
            }
        }
        // The message and the result count the targeted players, not the chunks that changed.
        ctx.getSource().sendSuccess(() -> Component.translatable(
                unlock ? "chunkmarket.admin.unlocked" : "chunkmarket.admin.locked", x, z, players.size()), true);
        return players.size();
    }

    /**
     * Grants a square centred on each target's own chunk: r = 0 gives just that chunk, r = 2 gives
     * 5 x 5 = 25. The count grantSquare returns is dropped; the result is the number of players.
     */
    private static int radius(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.getPlayers(ctx, "players");
        int radius = IntegerArgumentType.getInteger(ctx, "r");
        for (ServerPlayer player : players) {
            ChunkPos here = player.chunkPosition();
            Market.grantSquare(player.serverLevel(), Land.account(player), here.x, here.z, radius);
        }
        ctx.getSource().sendSuccess(() -> Component.translatable(
                "chunkmarket.admin.radius", radius, players.size()), true);
        return players.size();
    }

    private static int reset(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.getPlayers(ctx, "players");
        // Accounts are gathered so the repaint pass below can match any online player by account
        // rather than by the named players.
        Set<AccountId> accounts = new HashSet<>();
        for (ServerPlayer player : players) {
            accounts.add(Land.account(player));
            Land.store(player.server).reset(Land.account(player));
        }
        // Every online player of a reset account is repainted, party members not named as well.
        for (ServerPlayer player : ctx.getSource().getServer().getPlayerList().getPlayers()) {
            // Land.resendView runs after every reset above has finished, so each view is rebuilt
            // from the already cleared store.
            if (accounts.contains(Land.account(player))) Land.resendView(player);
        }
        ctx.getSource().sendSuccess(() -> Component.translatable(
                "chunkmarket.admin.reset", players.size()), true);
        return players.size();
    }

    /**
     * Toggles bypass for the executing player only. The success message is not broadcast to other
     * operators, and the result is 1 when bypass is now on.
     */
    private static int bypass(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        boolean on = Land.toggleBypass(ctx.getSource().getPlayerOrException());
        ctx.getSource().sendSuccess(() -> Component.translatable(
                on ? "chunkmarket.admin.bypass_on" : "chunkmarket.admin.bypass_off"), false);
        return on ? 1 : 0;
    }
}
