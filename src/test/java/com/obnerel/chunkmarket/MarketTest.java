/*
 * Tests the /chunks commands and the land store. Most tests share one server started once for the
 * class, and each joins a player name no other test uses, since land, balances and operator status
 * persist on that server between tests. Host.run clears the player's chat, runs the command and
 * returns only the chat lines it caused, so each assertion sees just that command's replies. The
 * restart test starts its own servers in another folder, and the last two tests call Market and a
 * new LandStore directly, with no player.
 */
package com.obnerel.chunkmarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.chunkmarket.land.Land;
import com.obnerel.chunkmarket.land.LandStore;
import com.obnerel.chunkmarket.land.Market;
import com.obnerel.money.api.AccountId;
import com.obnerel.money.api.MoneyAPI;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 3 to 6 and the saving half of 15: the /chunks commands, typed by players who joined at chunk 16, 0. */
class MarketTest {
    /**
     * Each price is 1.1 times the one before: 100, 110, 121, 133.10, 146.41 dollars.
     */
    private static final String PRICES = "Next prices: $100.00, $110.00, $121.00, $133.10, $146.41";
    /**
     * One folder for the whole class: the shared server uses its "shared" subfolder and the
     * restart test its "restart" subfolder, so the two worlds never overlap.
     */
    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() {
        host = Host.start(dir.resolve("shared"), false);
    }

    private ServerPlayer join(String name, boolean operator) {
        // Host.join has already ticked once, so the start chunk is given before the player is made
        // an operator.
        ServerPlayer player = host.join(name);
        // Operator status is needed for the admin commands, which adminCommandsNeedLevelTwo shows
        // are refused without it.
        if (operator) host.server.getPlayerList().op(player.getGameProfile());
        return player;
    }

    private static void goTo(ServerPlayer player, net.minecraft.resources.ResourceKey<Level> dimension, double x, double y, double z) {
        // A yaw of -90 faces east, toward +x, with pitch 0 level.
        player.teleportTo(player.server.getLevel(dimension), x, y, z, -90, 0);
    }

    /** Job 3: land and prices in a locked dimension, "open" in another. */
    @Test
    void infoShowsLandAndPricesOrOpen() {
        ServerPlayer alice = join("Alice", false);
        // The start chunk given on join is owned but not counted as bought, so the next price is
        // still the base $100.
        assertEquals(List.of("You own 1 chunks here, bought 0. Next chunk: $100.00. You stand in chunk 16, 0.", PRICES),
                host.run(alice, "/chunks"));
        goTo(alice, Level.END, 8, 49, 8);
        // No leading slash here: the prefixed command runner accepts the command either way.
        assertEquals(List.of("This dimension is open: there is no land to buy here."), host.run(alice, "chunks"));
    }

    /** Job 4: the grid around the player, the colours and clicks of its cells, and the radius bounds. */
    @Test
    void mapShowsOwnBuyableAndLockedCells() {
        ServerPlayer bea = join("Bea", true);
        // Owning 17, 0 makes the cell east of the centre green and puts 16, -1 next to owned land,
        // hence buyable.
        host.run(bea, "/chunks admin unlock @s 17 0");
        // Run directly and drained with Host.sent because Host.run keeps only text, and the styles
        // are what is checked.
        host.server.getCommands().performPrefixedCommand(bea.createCommandSourceStack(), "/chunks map 1");
        List<Component> lines = Host.sent(bea).stream().filter(ClientboundSystemChatPacket.class::isInstance)
                .map(p -> ((ClientboundSystemChatPacket) p).content()).toList();
        assertEquals("Land around chunk 16, 0", lines.get(0).getString());
        assertEquals(" ■ own  ■ buyable for $100.00  ■ locked", lines.get(4).getString());
        List<Style> north = lines.get(1).getSiblings().stream().map(Component::getStyle).toList();
        List<Style> middle = lines.get(2).getSiblings().stream().map(Component::getStyle).toList();
        // 15, -1 touches no owned chunk, so it is locked: grey and with no click.
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.DARK_GRAY), north.get(0).getColor());
        assertNull(north.get(0).getClickEvent());
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.YELLOW), north.get(1).getColor());
        // 15, 0 is buyable, so its click suggests the buy command rather than running it.
        ClickEvent click = middle.get(0).getClickEvent();
        assertEquals(ClickEvent.Action.SUGGEST_COMMAND, click.getAction());
        assertEquals("/chunks buy 15 0", click.getValue());
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.WHITE), middle.get(1).getColor());
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.GREEN), middle.get(2).getColor());
        // The radius bounds 1 and 10 are kept by the integer argument, and these are its own
        // messages.
        assertEquals(List.of("Integer must not be more than 10, found 11"), host.run(bea, "/chunks map 11"));
        assertEquals(List.of("Integer must not be less than 1, found 0"), host.run(bea, "/chunks map 0"));
    }

    /** Job 5: a paid purchase is charged, raises the next price, and a short balance is refused with the balance. */
    @Test
    void buyingChargesTheAccountAndRaisesThePrice() {
        ServerPlayer cleo = join("Cleo", false);
        assertEquals(List.of("You bought chunk 17, 0 for $100.00. The next one costs $110.00."), host.run(cleo, "/chunks buy 17 0"));
        // The new player started with exactly $100, the price just paid.
        assertEquals(0, MoneyAPI.balance(cleo));
        assertFalse(Land.hidden(cleo, 17, 0));
        // The refusal charges nothing and leaves 18, 0 hidden.
        assertEquals(List.of("This chunk costs $110.00, but you only have $0.00."), host.run(cleo, "/chunks buy 18 0"));
        assertTrue(Land.hidden(cleo, 18, 0));
        assertEquals("You own 2 chunks here, bought 1. Next chunk: $110.00. You stand in chunk 16, 0.",
                host.run(cleo, "/chunks").get(0));
    }

    /** Job 5: each refusal of Market.refusal, and the free first chunk where the player stands. */
    @Test
    void buyingIsRefusedByTheRules() {
        ServerPlayer dora = join("Dora", true);
        assertEquals(List.of("You already own this chunk."), host.run(dora, "/chunks buy 16 0"));
        // 16, 2 is two chunks from 16, 0, so it touches no owned chunk.
        assertEquals(List.of("You can only buy a chunk next to your land."), host.run(dora, "/chunks buy 16 2"));
        // Reset removes the start chunk too, so Dora owns nothing here and the first-chunk rule
        // applies.
        host.run(dora, "/chunks admin reset @s");
        assertEquals(List.of("Your first chunk here must be the one you stand in."), host.run(dora, "/chunks buy 17 0"));
        assertEquals(List.of("Chunk 16, 0 is yours, free of charge."), host.run(dora, "/chunks buy 16 0"));
        // The free chunk leaves the starting $100 untouched.
        assertEquals(MoneyAPI.dollars(100), MoneyAPI.balance(dora));
        goTo(dora, Level.END, 8, 49, 8);
        assertEquals(List.of("This dimension is open: there is nothing to buy."), host.run(dora, "/chunks buy 0 0"));
    }

    /** Job 5: /chunks buy without coordinates buys the hidden chunk the player looks at, or asks them to aim. */
    @Test
    void buyingTheAimedChunk() {
        ServerPlayer ella = join("Ella", false);
        // x 270.5 lies in chunk 16, and pitch 90 looks straight down at that owned chunk, so
        // nothing hidden is aimed at.
        ella.teleportTo(ella.serverLevel(), 270.5, 64, 8.5, -90, 90);
        assertEquals(List.of("Look at the land you want to buy."), host.run(ella, "/chunks buy"));
        // Now level and facing east, the player looks into chunk 17, 0.
        ella.setXRot(0);
        assertEquals(List.of("You bought chunk 17, 0 for $100.00. The next one costs $110.00."), host.run(ella, "/chunks buy"));
    }

    /** Job 6: the admin commands, by name, @s and @a, and their refusal below permission level 2. */
    @Test
    void adminCommandsNeedLevelTwo() {
        ServerPlayer fay = join("Fay", true);
        ServerPlayer gus = join("Gus", false);
        AccountId account = Land.account(gus);
        LandStore store = Land.store(host.server);
        assertEquals(List.of("Unlocked chunk 17, 0 for 1 players."), host.run(fay, "/chunks admin unlock Gus 17 0"));
        assertTrue(store.owns(account, Level.OVERWORLD, 17, 0));
        // @a matches every player online on the shared server; only Gus's land is checked.
        host.run(fay, "/chunks admin lock @a 17 0");
        assertFalse(store.owns(account, Level.OVERWORLD, 17, 0));
        assertEquals(List.of("Unlocked a radius of 1 chunks for 1 players."), host.run(fay, "/chunks admin radius Gus 1"));
        // Radius 1 unlocks a 3 by 3 square, 9 chunks including the start chunk.
        assertEquals(9, store.territory(account).in(Level.OVERWORLD).size());
        // Admin unlocks are not paid, so they add no purchases.
        assertEquals(0, store.territory(account).purchases());
        assertEquals(List.of("Reset the land of 1 players."), host.run(fay, "/chunks admin reset Gus"));
        assertTrue(store.territory(account).in(Level.OVERWORLD).isEmpty());
        assertEquals(List.of("Bypass on: you see all land."), host.run(fay, "/chunks admin bypass"));
        assertFalse(Land.hidden(fay, 30, 30));
        assertEquals(List.of("Bypass off."), host.run(fay, "/chunks admin bypass"));
        assertTrue(Land.hidden(fay, 30, 30));
        assertEquals(List.of("No player was found"), host.run(fay, "/chunks admin reset Nobody"));
        // Below level 2 the admin branch is not offered at all, so the parser reports an unknown
        // command.
        assertEquals(List.of("Unknown or incomplete command"), host.run(gus, "/chunks admin bypass"));
    }

    /** Job 15: land and the purchase count are saved with the world and read back on the next start. */
    @Test
    void landSurvivesARestart() {
        Host first = Host.start(dir.resolve("restart"), false);
        ServerPlayer hal = first.join("Hal");
        first.run(hal, "/chunks buy 17 0");
        // Stopping the server saves the world, which the second start reads back.
        first.server.stopServer();
        Host second = Host.start(dir.resolve("restart"), false);
        ServerPlayer again = second.join("Hal");
        assertEquals("You own 2 chunks here, bought 1. Next chunk: $110.00. You stand in chunk 16, 0.",
                second.run(again, "/chunks").get(0));
        // The balance persists too: $100 paid leaves 0.
        assertEquals(0, MoneyAPI.balance(again));
    }

    /** The price curve is capped at 10^17 cents (its growth is checked by a GameTest). */
    @Test
    void priceIsCapped() {
        // 100 dollars times 1.1 to the 10,000th power is far past any long, so the result shows
        // the cap itself.
        assertEquals(100_000_000_000_000_000L, Market.price(10_000));
    }

    /** The store: adding counts only paid, new chunks; removal, reset and the wall between owners; save then load. */
    @Test
    void storeKeepsOwnersWallsAndPurchasesThroughSaveAndLoad() {
        LandStore store = new LandStore();
        AccountId a = AccountId.ofPlayer(UUID.randomUUID());
        AccountId b = AccountId.ofPlayer(UUID.randomUUID());
        // true only when the chunk is new to the account.
        assertTrue(store.add(a, Level.OVERWORLD, 0, 0, true));
        assertFalse(store.add(a, Level.OVERWORLD, 0, 0, true));
        // Unpaid, so purchases stay at 1 for account a.
        store.add(a, Level.OVERWORLD, 1, 0, false);
        store.add(b, Level.OVERWORLD, 2, 0, true);
        store.add(b, Level.NETHER, 5, 5, true);
        assertEquals(1, store.territory(a).purchases());
        // Both chunks belong to a, so there is no wall.
        assertFalse(store.walled(Level.OVERWORLD, 0, 0, 1, 0));
        assertTrue(store.walled(Level.OVERWORLD, 1, 0, 2, 0));
        // Owned beside unclaimed is walled as well.
        assertTrue(store.walled(Level.OVERWORLD, 2, 0, 3, 0));
        // Two unclaimed chunks have no wall.
        assertFalse(store.walled(Level.OVERWORLD, 3, 0, 4, 0));
        LandStore loaded = LandStore.load(store.save(new CompoundTag(), null), null);
        // Purchases are counted per account across dimensions: one overworld and one nether chunk
        // make 2.
        assertEquals(2, loaded.territory(b).purchases());
        assertTrue(loaded.owns(b, Level.NETHER, 5, 5));
        assertTrue(loaded.walled(Level.OVERWORLD, 1, 0, 2, 0));
        assertTrue(loaded.remove(a, Level.OVERWORLD, 1, 0));
        assertFalse(loaded.claimed(Level.OVERWORLD, 1, 0));
        // Reset clears every dimension of the account, so the nether chunk and the wall at 2, 0 go
        // with it.
        assertTrue(loaded.reset(b));
        assertFalse(loaded.claimed(Level.NETHER, 5, 5));
        assertFalse(loaded.walled(Level.OVERWORLD, 2, 0, 3, 0));
    }
}
