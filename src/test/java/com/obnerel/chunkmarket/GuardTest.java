package com.obnerel.chunkmarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.chunkmarket.land.Guard;
import com.obnerel.chunkmarket.land.Land;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 7 to 10 on one server: every player joins at the spawn in chunk 16, 0 and is given it; chunk 15, 0 west of
 * it stays unclaimed.
 */
class GuardTest {
    @TempDir
    static Path dir;
    static Host host;
    static ServerLevel overworld;

    @BeforeAll
    static void start() {
        host = Host.start(dir, false);
        overworld = host.server.overworld();
    }

    // Job 7: the free start chunk on a respawn (after a reset) and on the first nether arrival; none on arrival where
    // the account already owns land, none for a fake player, none for a spectator arriving.
    @Test
    void startChunkIsGiven() {
        // The free start chunk counts as owned but not as bought, so the price stays at $100.00.
        String owned = "You own 1 chunks here, bought 0. Next chunk: $100.00. You stand in chunk ";
        ServerPlayer player = host.join("Nell");
        admin("/chunks admin reset Nell");
        // After the reset the account owns nothing, so the respawn at the spawn hands out 16, 0
        // again.
        player = respawn(player);
        assertEquals(owned + "16, 0.", host.run(player, "/chunks").get(0));
        ServerLevel nether = host.server.getLevel(Level.NETHER);
        player.teleportTo(nether, 8.5, 40, 8.5, 0, 0);
        // The first arrival in the nether gives the chunk arrived in: x 8.5 lies in chunk 0.
        assertEquals(owned + "0, 0.", host.run(player, "/chunks").get(0));
        player.teleportTo(overworld, 8.5, 64, 8.5, 0, 0);
        // No chunk is given here: the account already owns 16, 0 in the overworld.
        assertEquals(owned + "0, 0.", host.run(player, "/chunks").get(0));
        FakePlayerFactory.getMinecraft(nether).teleportTo(overworld, -100, 64, 8, 0, 0);
        // Block x -100 lies in chunk -7, which spans -112 to -97.
        assertFalse(Land.claimed(overworld, -7, 0));
        ServerPlayer spectator = host.join("Sven");
        spectator.setGameMode(GameType.SPECTATOR);
        spectator.teleportTo(nether, 40.5, 40, 8.5, 0, 0);
        // Block x 40.5 lies in chunk 2.
        assertFalse(Land.claimed(nether, 2, 0));
    }

    // Job 8: a teleport into hidden land is undone to the last safe spot, dismounted and stopped.
    @Test
    void playerIsPutBack() {
        ServerPlayer player = host.join("Olaf");
        String safe = player.position().toString();
        // Block x 300 lies in chunk 18, which is hidden from Olaf.
        player.teleportTo(overworld, 300, 64, 8, 0, 0);
        Cow cow = new Cow(EntityType.COW, overworld);
        player.startRiding(cow);
        player.setDeltaMovement(1, 0, 0);
        // One tick lets the guard notice the player and put them back.
        host.tick(1);
        assertEquals(safe, player.position().toString());
        assertFalse(player.isPassenger());
        assertEquals(0, player.getDeltaMovement().length());
    }

    // Job 9: the aim hint on the action bar; a right click on hidden land is refused and offers the chunk at the next
    // price once per 40 ticks, and again after a respawn; a visible block's face that leads into hidden land denies
    // the held item.
    @Test
    void hiddenLandIsOffered() {
        ServerPlayer player = host.join("Pia");
        host.run(player, "/chunks buy 17 0");
        // Block x 254.5 lies in chunk 15. The price is $110.00 because Pia has just bought 17, 0.
        player.lookAt(EntityAnchorArgument.Anchor.EYES, new Vec3(254.5, 64, 0.5));
        host.tick(10);
        assertEquals("Chunk 15, 0: $110.00", said(player, true).get(0).getString());
        // A diamond does nothing on a block: FAIL means the click was cancelled.
        BlockHitResult hidden = hit(new BlockPos(254, 63, 0), Direction.UP);
        assertEquals(InteractionResult.FAIL, use(player, Items.DIAMOND, hidden));
        // A second click within 40 ticks is refused too, but makes no second offer, as the count
        // of 1 below shows.
        assertEquals(InteractionResult.FAIL, use(player, Items.DIAMOND, hidden));
        List<Component> said = said(player, false);
        assertEquals(1, said.size());
        assertEquals("Chunk 15, 0 is for sale for $110.00. [Buy]", said.get(0).getString());
        // Sibling 1 is the [Buy] part, and its click runs the purchase for that chunk.
        assertEquals("/chunks buy 15 0", said.get(0).getSiblings().get(1).getStyle().getClickEvent().getValue());
        host.tick(40);
        use(player, Items.DIAMOND, hidden);
        // After 40 ticks the offer comes once more.
        assertEquals(1, said(player, false).size());
        // A respawn's new body counts its ticks from 0: the same chunk is offered again at once.
        player = respawn(player);
        host.tick(5);
        use(player, Items.DIAMOND, hidden);
        assertEquals(1, said(player, false).size());
        // Block x 256 is in Pia's chunk 16, 0. Its WEST face leads to x 255, in hidden chunk 15.
        BlockPos wall = new BlockPos(256, 64, 5);
        overworld.setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
        // PASS: the item was denied before the stone's place event, which would have failed.
        assertEquals(InteractionResult.PASS, use(player, Items.STONE, hit(wall, Direction.WEST)));
    }

    // Job 10: left click and break refused, the wall block re-sent a tick after the break; a fake player uses and
    // places only on claimed land.
    @Test
    void hiddenLandIsNotChanged() {
        ServerPlayer player = host.join("Quin");
        BlockPos hidden = new BlockPos(254, 63, 0);
        // Block x 254 lies in hidden chunk 15.
        assertFalse(player.gameMode.destroyBlock(hidden));
        Host.sent(player); // the host's own answer; the mod's comes a tick later
        host.tick(1);
        assertTrue(Host.sent(player).stream().anyMatch(p -> p instanceof ClientboundBlockUpdatePacket update
                && update.getPos().equals(hidden) && update.getBlockState().is(Blocks.BARRIER)));
        // The server's real block is unchanged; only the client was sent a barrier.
        assertTrue(overworld.getBlockState(hidden).is(Blocks.GRASS_BLOCK));
        assertTrue(leftClick(player, hidden));
        // Block x 260 is in Quin's own chunk 16, so the left click is not cancelled.
        assertFalse(leftClick(player, new BlockPos(260, 63, 0)));
        FakePlayer fake = FakePlayerFactory.getMinecraft(overworld);
        // 250, 63, 3 lies in unclaimed chunk 15, so the fake player's use fails.
        assertEquals(InteractionResult.FAIL, use(fake, Items.DIAMOND, hit(new BlockPos(250, 63, 3), Direction.UP)));
        BlockPos edge = new BlockPos(256, 64, 4);
        overworld.setBlockAndUpdate(edge, Blocks.STONE.defaultBlockState());
        // The stone is on claimed land, but its WEST face would place into unclaimed chunk 15.
        assertEquals(InteractionResult.FAIL, use(fake, Items.STONE, hit(edge, Direction.WEST)));
    }

    // Guard.standIn: under a ceiling, the floor below the roof even from a start above it.
    @Test
    void standInFindsTheFloorUnderARoof() {
        ServerLevel nether = host.server.getLevel(Level.NETHER);
        // The start at y 200 is above the nether roof. The result is the middle of chunk 0, 0, on
        // the floor at y 32.
        assertEquals("(8.5, 32.0, 8.5)", Guard.standIn(nether, new ChunkPos(0, 0), 200).toString());
    }

    // Guard.rayRefused: a hit on a hidden block at the chunk border, a ray that crosses hidden land to an owned chunk;
    // a fake player is judged by the claim on the block it hits alone.
    @Test
    void rayThroughHiddenLandIsRefused() {
        ServerPlayer player = host.join("Rita");
        // 18, 0 becomes Rita's, while 17, 0 between it and her start chunk stays hidden.
        admin("/chunks admin unlock Rita 18 0");
        BlockHitResult border = hit(new BlockPos(255, 64, 0), Direction.EAST);
        // Block x 290 lies in chunk 18. A ray from chunk 16 to it crosses hidden chunk 17.
        BlockHitResult across = hit(new BlockPos(290, 63, 0), Direction.UP);
        // Block x 260 is in Rita's own chunk, with nothing hidden on the way.
        assertFalse(Guard.rayRefused(player, hit(new BlockPos(260, 63, 0), Direction.UP)));
        assertTrue(Guard.rayRefused(player, border));
        assertTrue(Guard.rayRefused(player, across));
        FakePlayer fake = FakePlayerFactory.getMinecraft(overworld);
        assertTrue(Guard.rayRefused(fake, border));
        // The fake player is not judged by the ray. The block it hits is in claimed chunk 18, so
        // nothing is refused.
        assertFalse(Guard.rayRefused(fake, across));
    }

    /** A hit on the middle of the block's face. */
    private static BlockHitResult hit(BlockPos pos, Direction face) {
        // Half a step along the face normal lands on the face itself. Example: UP on 254, 63, 0
        // gives 254.5, 64.0, 0.5.
        return new BlockHitResult(Vec3.atCenterOf(pos).add(face.getStepX() / 2.0, face.getStepY() / 2.0,
                face.getStepZ() / 2.0), face, pos, false);
    }

    private static void admin(String command) {
        host.server.getCommands().performPrefixedCommand(host.server.createCommandSourceStack(), command);
    }

    /** The host's respawn, the caller pointing the connection at the new player as the game does. */
    private static ServerPlayer respawn(ServerPlayer player) {
        ServerPlayer reborn = host.server.getPlayerList().respawn(player, false, Entity.RemovalReason.KILLED);
        // Without this the connection keeps the old body, and Host.sent and the packet filter read
        // game.player from it.
        reborn.connection.player = reborn;
        return reborn;
    }

    private static InteractionResult use(ServerPlayer player, Item item, BlockHitResult hit) {
        // A new stack on every call, so an item used up or placed by an earlier call has no effect
        // here.
        ItemStack stack = new ItemStack(item);
        return player.gameMode.useItemOn(player, player.serverLevel(), stack, InteractionHand.MAIN_HAND, hit);
    }

    /** A left click, posted as the host would: it has no member for it. */
    private static boolean leftClick(ServerPlayer player, BlockPos pos) {
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, Direction.UP,
                PlayerInteractEvent.LeftClickBlock.Action.START)).isCanceled();
    }

    /** The chat lines, or the action bar lines, the player was sent since the last call. */
    private static List<Component> said(ServerPlayer player, boolean actionBar) {
        return Host.sent(player).stream()
                .filter(p -> p instanceof ClientboundSystemChatPacket chat && chat.overlay() == actionBar)
                .map(p -> ((ClientboundSystemChatPacket) p).content()).toList();
    }
}
