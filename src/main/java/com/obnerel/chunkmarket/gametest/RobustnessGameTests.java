/*
 * Game tests that connect mock clients to the land market and check what the server sends them and
 * where it lets them stand. Tests that need the server to stream chunks register the mock's tick
 * on every game tick. At tick 20 they drain the packets received so far, check them or act, then
 * drain and check again at tick 30. Other tests call Guard, LandStore, the command dispatcher or
 * FakeChunk directly and check the results on the spot. Most tests remove the mock player and
 * anything they placed before a check can fail, using finally, catch, or cleanup placed ahead of
 * the checks.
 */
package com.obnerel.chunkmarket.gametest;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.obnerel.chunkmarket.land.FakeChunk;
import com.obnerel.chunkmarket.land.Guard;
import com.obnerel.chunkmarket.land.Land;
import com.obnerel.chunkmarket.land.LandStore;
import com.obnerel.chunkmarket.land.Market;
import com.obnerel.money.api.MoneyAPI;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundExplodePacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundLevelEventPacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundLightUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests with mock clients for hidden land, movement guards,
 * admin commands and fake chunks.
 */
@GameTestHolder("chunkmarket")
@PrefixGameTestTemplate(false)
public final class RobustnessGameTests {

	/**
	 * The class holds only static tests, so it is never instantiated.
	 */
	private RobustnessGameTests() {}

	/** Height of the ground in a column, ignoring leaves. */
	private static int ground(ServerLevel level, int x, int z) {
		// The heightmap gives the first free Y above the top non-leaf motion-blocking block, so
		// this is the height a mob stands at. That is why the island test below expects 65 over
		// stone at 64.
		return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
	}

	/** Adds an entity that stays put: no gravity, and no AI for cows. */
	private static Entity still(Entity entity, double x, double y, double z) {
		// The position is set before the entity joins the level, so it is created in its target
		// chunk.
		entity.setPos(x, y, z);
		// Without gravity and AI the entity cannot fall or walk into another chunk, which would
		// change whether it counts as being in own or locked land.
		entity.setNoGravity(true);
		if (entity instanceof Cow cow) cow.setNoAi(true);
		entity.level().addFreshEntity(entity);
		return entity;
	}

	/** Ids of the entities added by the given packets. */
	private static Set<Integer> added(List<Object> packets) {
		// A set makes repeated add packets for one entity count once; every other packet type is
		// ignored.
		Set<Integer> ids = new HashSet<>();
		for (Object message : packets) {
			if (message instanceof ClientboundAddEntityPacket add) ids.add(add.getId());
		}
		return ids;
	}

	/** Live entities are sent when land is bought, and not before. */
	@GameTest(template = MarketGameTests.TEMPLATE, timeoutTicks = 200)
	public static void entitiesInLockedLandStayHidden(GameTestHelper helper) {
		var mock = MockClient.join(helper);
		var player = mock.player();
		var level = player.serverLevel();
		var start = player.chunkPosition();

		int y = ground(level, start.getMiddleBlockX(), start.getMiddleBlockZ());
		// Block offset 4.5 lies in the start chunk. Offsets 24.5 for the locked cow and 22.5 for
		// the item both fall in 16 to 31, so they lie in chunk start.x + 1, the one granted at
		// tick 20.
		var ownCow = still(new Cow(EntityType.COW, level), start.getMinBlockX() + 4.5, y, start.getMinBlockZ() + 4.5);
		var lockedCow = still(new Cow(EntityType.COW, level), start.getMinBlockX() + 24.5, y, start.getMinBlockZ() + 8.5);
		// The item entity already gets its position from the constructor; still() sets the same
		// position again and turns off its gravity.
		var lockedItem = still(
				new ItemEntity(level, start.getMinBlockX() + 22.5, y, start.getMinBlockZ() + 3.5, new ItemStack(Items.DIAMOND)),
				start.getMinBlockX() + 22.5, y, start.getMinBlockZ() + 3.5
		);
		// The server sends chunks and their entities to the mock client only as it ticks, so it
		// must tick every game tick for drain to see anything.
		helper.onEachTick(mock::tick);
        // Twenty ticks give the server time to stream the nearby chunks and their entities before
        // the first drain.
        helper.runAfterDelay(20, () -> {
			var seen = added(mock.drain());
			try {
				MockClient.check(seen.contains(ownCow.getId()), "cow on own land not sent");
				MockClient.check(!seen.contains(lockedCow.getId()), "cow in locked land was sent");
				MockClient.check(!seen.contains(lockedItem.getId()), "item in locked land was sent");
			} catch (RuntimeException e) {
				// A failed check ends the test here and the step at tick 30 never runs, so what it
				// removes is removed now.
				ownCow.discard();
				lockedCow.discard();
				lockedItem.discard();
				mock.leave(true);
				throw e;
			}

			// The grant costs nothing and comes only after the checks, so the tick 30 drain shows
			// what the purchase itself made visible.
			Market.grant(level, Land.account(player), start.x + 1, start.z);
		});
		// Cleanup runs before the checks here, because a failing check throws and would skip it.
		helper.runAfterDelay(30, () -> {
			var seen = added(mock.drain());
			ownCow.discard();
			lockedCow.discard();
			lockedItem.discard();
			mock.leave(true);
			MockClient.check(seen.contains(lockedCow.getId()), "cow in the chunk just bought did not appear");
			MockClient.check(seen.contains(lockedItem.getId()), "item in the chunk just bought did not appear");
			helper.succeed();
		});
	}

	/** After buying a neighbour, changes in locked land stay hidden while changes on own land are sent. */
	@GameTest(template = MarketGameTests.TEMPLATE, timeoutTicks = 200)
	public static void lockedChangesStayHiddenAfterBuyingNeighbour(GameTestHelper helper) {
		var mock = MockClient.join(helper);
		var player = mock.player();
		var level = player.serverLevel();
		var start = player.chunkPosition();

		// The payment covers the price, so the buy check tests only that the purchase goes
		// through, not the balance.
		MoneyAPI.pay(player, MoneyAPI.dollars(1000));
		MockClient.check(Market.buy(player, start.x + 1, start.z), "could not buy the neighbour");

		// The start chunk is now owned, along with chunk start.x + 1. Offset 20 falls in that
		// bought chunk (own land); offset 36 falls in chunk start.x + 2, still locked and next to
		// the purchase.
		int y = ground(level, start.getMiddleBlockX(), start.getMiddleBlockZ()) + 3;
		var locked = new BlockPos(start.getMinBlockX() + 36, y, start.getMinBlockZ() + 5);
		var own = new BlockPos(start.getMinBlockX() + 20, y, start.getMinBlockZ() + 5);
		helper.onEachTick(mock::tick);
		helper.runAfterDelay(20, () -> {
			// This drain throws away the initial stream, so the tick 30 drain holds only what
			// followed the two block changes.
			mock.drain();
			level.setBlockAndUpdate(locked, Blocks.GLOWSTONE.defaultBlockState());
			level.setBlockAndUpdate(own, Blocks.GLOWSTONE.defaultBlockState());
		});
		helper.runAfterDelay(30, () -> {
			boolean ownSeen = false;
			var lockedChunk = new ChunkPos(locked);
			try {
				for (Object message : mock.drain()) {
					if (message instanceof ClientboundBlockUpdatePacket update) {
						// An update at the locked position passes only when it carries the wall
						// state, compared by reference. Updates at any other position pass.
						MockClient.check(
								!update.getPos().equals(locked) || update.getBlockState() == FakeChunk.wall(),
								"locked change leaked: " + update.getBlockState()
						);
						ownSeen |= update.getPos().equals(own);
					} else if (message instanceof ClientboundSectionBlocksUpdatePacket section) {
						// A lambda cannot assign local booleans, so flags[0] records a locked hit
						// and flags[1] an own hit.
						boolean[] flags = new boolean[2];
						section.runUpdates((pos, state) -> {
							flags[0] |= pos.equals(locked);
							flags[1] |= pos.equals(own);
						});
						MockClient.check(!flags[0], "locked change leaked in a section update");
						ownSeen |= flags[1];
					} else if (message instanceof ClientboundLightUpdatePacket light) {
						// Any light update for the locked chunk fails the test; fake chunks carry
						// their own light data.
						MockClient.check(
								light.getX() != lockedChunk.x || light.getZ() != lockedChunk.z,
								"light of a locked chunk sent"
						);
					} else if (message instanceof ClientboundLevelChunkWithLightPacket chunk
							&& chunk.getX() == lockedChunk.x && chunk.getZ() == lockedChunk.z) {
						// A full chunk packet for the locked chunk is allowed, but only as a wall
						// chunk.
						MockClient.check(MockClient.isWall(chunk), "locked chunk sent for real");
					}
				}
			} finally {
				// Also when a check in the loop fails, so the blocks and the mock player do not stay.
				level.setBlockAndUpdate(locked, Blocks.AIR.defaultBlockState());
				level.setBlockAndUpdate(own, Blocks.AIR.defaultBlockState());
				mock.leave(true);
			}
			// The own-land check runs after cleanup, so a failure here leaves nothing behind.
			MockClient.check(ownSeen, "change on own land was not sent");
			helper.succeed();
		});
	}

	/** A teleport into locked land is undone. */
	@GameTest(template = MarketGameTests.TEMPLATE, timeoutTicks = 100)
	public static void teleportIntoLockedLandPutsBack(GameTestHelper helper) {
		var mock = MockClient.join(helper);
		var player = mock.player();
		var start = player.chunkPosition();
		// The position after this first tick is where the player is expected to be put back.
		mock.tick();

		var safe = player.position();
		// Offset 48 + 8.5 = 56.5 lies in 48 to 63, so the target is chunk start.x + 3. The next
		// check confirms the move happened before the guard runs.
		player.teleportTo(start.getMinBlockX() + 48 + 8.5, player.getY(), start.getMiddleBlockZ() + 0.5);
		MockClient.check(player.chunkPosition().x == start.x + 3, "test teleport did not happen");

		// The guard acts on this tick; a position within 0.01 blocks of the saved one counts as
		// put back.
		mock.tick();
		var now = player.position();
		mock.leave(true);
		MockClient.check(now.distanceTo(safe) < 0.01, "not put back: " + now + " instead of " + safe);
		helper.succeed();
	}

	/**
	 * Arriving in the nether gives a free chunk with a floor to stand on,
	 * not counted as a purchase. Moving out into locked land is undone.
	 */
	@GameTest(template = MarketGameTests.TEMPLATE, timeoutTicks = 400)
	public static void netherArrivalGivesFreeFirstChunk(GameTestHelper helper) {
		var mock = MockClient.join(helper);
		var server = helper.getLevel().getServer();
		var nether = server.getLevel(Level.NETHER);
		MockClient.check(nether != null, "no nether");

		var player = mock.player();
		var account = Land.account(player);

		// The random x from 200 to 2199 makes each run likely to arrive in a nether chunk that no
		// earlier run owns.
		int x = 200 + (int) (Math.random() * 2000);
		mock.player().teleportTo(nether, x + 0.5, 70, 8.5, 0, 0);
		// The player is fetched again after the dimension change instead of reusing the object
		// from before the teleport.
		helper.runAfterDelay(5, () -> {
			var there = mock.player();
			MockClient.check(there.serverLevel() == nether, "not in the nether");

			var arrival = there.chunkPosition();
			MockClient.check(Land.store(server).owns(account, Level.NETHER, arrival.x, arrival.z), "no free chunk on arrival");
			// Owning the arrival chunk while the purchase count stays 0 shows the chunk was given,
			// not bought.
			MockClient.check(Land.store(server).territory(account).purchases() == 0, "the free chunk counted as bought");

			var spot = Guard.standIn(nether, arrival, 70);
			// The spot must be below y 120 and inside the arrival chunk, in air with a non-air
			// block beneath it.
			MockClient.check(
					spot.y < 120 && new ChunkPos(BlockPos.containing(spot)).equals(arrival)
							&& nether.getBlockState(BlockPos.containing(spot)).isAir()
							&& !nether.getBlockState(BlockPos.containing(spot).below()).isAir(),
					"no floor found in the nether: " + spot
			);

			mock.tick();
			// Moving 48 blocks in x puts the player three chunks away, outside the free chunk, and
			// the next tick should undo it.
			there.teleportTo(nether, there.getX() + 48, there.getY(), there.getZ(), 0, 0);
			mock.tick();
			var back = mock.player().chunkPosition();
			mock.leave(true);
			MockClient.check(back.equals(arrival), "not put back in the nether: " + back + " instead of " + arrival);
			helper.succeed();
		});
	}

	/** Respawning in locked land puts the player on the ground of the nearest own chunk. */
	@GameTest(template = MarketGameTests.TEMPLATE, timeoutTicks = 100)
	public static void respawnInLockedLandGoesToNearestOwnChunk(GameTestHelper helper) {
		var mock = MockClient.join(helper);
		var server = helper.getLevel().getServer();
		var player = mock.player();
		var level = player.serverLevel();
		var account = Land.account(player);
		var start = player.chunkPosition();

		Market.grant(level, account, start.x + 5, start.z);
		Market.grant(level, account, start.x + 6, start.z);

		// Offset 96 + 8.5 = 104.5 lies in chunk start.x + 6, one of the two granted chunks.
		player.teleportTo(start.getMinBlockX() + 96 + 8.5, player.getY(), start.getMiddleBlockZ() + 0.5);
		mock.tick();
		// A death with no bed, the own chunk the player first entered is gone
		Land.store(server).remove(account, level.dimension(), start.x, start.z);

		// The player returned by respawn is stored on the connection. The next check only passes
		// if mock.player() then returns this new object.
		player.connection.player = server.getPlayerList().respawn(player, false, Entity.RemovalReason.KILLED);
		var reborn = mock.player();
		MockClient.check(reborn != player, "no new player after respawn");

		mock.tick();
		var now = reborn.chunkPosition();
		double y = reborn.getY();
		int ground = ground(level, reborn.getBlockX(), reborn.getBlockZ());
		mock.leave(true);

		// Of the two granted chunks, start.x + 5 lies one chunk nearer the start chunk than
		// start.x + 6, and it is the one expected.
		MockClient.check(now.x == start.x + 5 && now.z == start.z,
				"respawned into " + now + ", expected the nearest own chunk " + (start.x + 5) + "," + start.z);
		// A Y equal to the heightmap height means the player stands on the ground, not above or
		// inside it.
		MockClient.check(Math.abs(y - ground) < 0.01, "put down at y " + y + ", ground is " + ground);
		helper.succeed();
	}

	/**
	 * Finds ground even when the middle of the chunk is open,
	 * and finds nothing in an empty chunk.
	 */
	@GameTest(template = MarketGameTests.TEMPLATE, timeoutTicks = 100)
	public static void standInFindsGroundOffTheMiddle(GameTestHelper helper) {
		var level = helper.getLevel();
		// The random chunk is far out at x -3000 to -3999, z 3000. The empty chunk sits two chunks
		// west of it. Both are loaded before editing.
		var chunk = new ChunkPos(-3000 - (int) (Math.random() * 1000), 3000);
		var empty = new ChunkPos(chunk.x - 2, chunk.z);
		level.getChunk(chunk.x, chunk.z);
		level.getChunk(empty.x, empty.z);

		for (var c : new ChunkPos[] { chunk, empty }) {
			for (int x = c.getMinBlockX(); x <= c.getMaxBlockX(); x++) {
				for (int z = c.getMinBlockZ(); z <= c.getMaxBlockZ(); z++) {
					// Clears each column from the bottom of the world to two above its own old
					// surface, so both chunks are open except the island placed next.
					for (int y = level.getMinBuildHeight(), top = ground(level, x, z) + 2; y < top; y++) {
						// Flag 2 sends the change to clients without block updates to neighbours.
						level.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), 2);
					}
				}
			}
		}
		// The 3 by 3 stone island sits at block offsets 0 to 2 in the chunk's corner, away from
		// the middle at offset 8. So standing on it gives y 65 and x and z offsets below 3.
		for (int dx = 0; dx < 3; dx++) {
			for (int dz = 0; dz < 3; dz++) {
				level.setBlock(new BlockPos(chunk.getMinBlockX() + dx, 64, chunk.getMinBlockZ() + dz), Blocks.STONE.defaultBlockState(), 2);
			}
		}

		var spot = Guard.standIn(level, chunk, 70);
		var none = Guard.standIn(level, empty, 70);
		MockClient.check(
				spot != null && spot.y == 65 && spot.x - chunk.getMinBlockX() < 3 && spot.z - chunk.getMinBlockZ() < 3,
				"not put on the island: " + spot
		);
		// The empty chunk has no ground at all, so standIn must return null instead of a spot.
		MockClient.check(none == null, "a place in an empty chunk: " + none);
		helper.succeed();
	}

	/** Two accounts are kept apart, land and changes. */
	@GameTest(template = MarketGameTests.TEMPLATE, timeoutTicks = 200)
	public static void twoAccountsSeeDifferentLand(GameTestHelper helper) {
		var a = MockClient.join(helper);
		var b = MockClient.join(helper);
		var pa = a.player();
		var pb = b.player();
		var start = pa.chunkPosition();
		// A chunk next to A that B does not see
		var target = new ChunkPos(start.x + 1, start.z);
		for (var next : new ChunkPos[] {
				new ChunkPos(start.x + 1, start.z), new ChunkPos(start.x - 1, start.z),
				new ChunkPos(start.x, start.z + 1), new ChunkPos(start.x, start.z - 1)
		}) {
			if (Land.hidden(pb, next.x, next.z)) {
				target = next;
				break;
			}
		}
		// The lambdas need a variable that is never reassigned, so the chosen target is copied
		// into one.
		var bought = target;
		MockClient.check(!Land.account(pa).equals(Land.account(pb)), "both players share an account");

		helper.onEachTick(() -> {
			a.tick();
			b.tick();
		});
		helper.runAfterDelay(20, () -> {
			// Both drains clear the initial stream, so the tick 30 packets follow the purchase.
			a.drain();
			b.drain();
			MoneyAPI.pay(pa, MoneyAPI.dollars(1000));
			MockClient.check(Market.buy(pa, bought.x, bought.z), "A could not buy");
		});
		helper.runAfterDelay(30, () -> {
			boolean aReal = false;
			for (Object message : a.drain()) {
				if (message instanceof ClientboundLevelChunkWithLightPacket chunk
						&& chunk.getX() == bought.x && chunk.getZ() == bought.z) {
					// A receives the real chunk if any packet for it is not a wall chunk.
					aReal |= !MockClient.isWall(chunk);
				}
			}
			try {
				for (Object message : b.drain()) {
					if (message instanceof ClientboundLevelChunkWithLightPacket chunk
							&& chunk.getX() == bought.x && chunk.getZ() == bought.z) {
						// Every packet B gets for that chunk must be a wall chunk.
						MockClient.check(MockClient.isWall(chunk), "B was sent A's chunk for real");
					}
				}
			} catch (RuntimeException e) {
				// A failed check in the loop leaves both players too.
				a.leave(true);
				b.leave(true);
				throw e;
			}
			// Land.hidden is read before the players leave.
			boolean aSees = !Land.hidden(pa, bought.x, bought.z);
			boolean bSees = !Land.hidden(pb, bought.x, bought.z);
			a.leave(true);
			b.leave(true);

			MockClient.check(aReal, "A did not get the bought chunk");
			MockClient.check(aSees && !bSees, "A sees " + aSees + ", B sees " + bSees);
			helper.succeed();
		});
	}

	/** The land follows the account across leave and a new login. */
	@GameTest(template = MarketGameTests.TEMPLATE, timeoutTicks = 100)
	public static void relogKeepsLand(GameTestHelper helper) {
		var uuid = UUID.randomUUID();
		// The fixed UUID and the name built from its first eight characters let the second join
		// log in as the same account.
		String name = "cm" + uuid.toString().substring(0, 8);
		var server = helper.getLevel().getServer();

		var first = MockClient.join(helper, uuid, name);
		var player = first.player();
		var start = player.chunkPosition();
		MoneyAPI.pay(player, MoneyAPI.dollars(1000));
		MockClient.check(Market.buy(player, start.x + 1, start.z), "could not buy");
		var account = Land.account(player);
		// The first session leaves before the same UUID and name join again.
		first.leave(false);

		var second = MockClient.join(helper, uuid, name);
		var again = second.player();
		boolean kept = !Land.hidden(again, start.x + 1, start.z);
		int purchases = Land.store(server).territory(Land.account(again)).purchases();
		// And into the saved data itself
		var tag = Land.store(server).save(new CompoundTag(), server.registryAccess());
		var loaded = LandStore.load(tag, server.registryAccess());
		// The account saved from the first session must still own the chunk, with exactly one
		// purchase.
		boolean survives = loaded.owns(account, Level.OVERWORLD, start.x + 1, start.z)
				&& loaded.territory(account).purchases() == 1;
		second.leave(true);

		MockClient.check(kept, "land lost on relog");
		MockClient.check(purchases == 1, "purchase count after relog: " + purchases);
		MockClient.check(survives, "land lost when saved and loaded");
		helper.succeed();
	}

	/** The /chunks admin commands work, /chunks is open to everyone, its admin part is not. */
	@GameTest(template = MarketGameTests.TEMPLATE, timeoutTicks = 100)
	public static void adminCommands(GameTestHelper helper) {
		var mock = MockClient.join(helper);
		var server = helper.getLevel().getServer();
		var player = mock.player();
		var start = player.chunkPosition();
		var account = Land.account(player);
		var console = server.createCommandSourceStack().withSuppressedOutput();
		var commands = server.getCommands();

		// Chunk offset 7 east and 4 north keeps the test chunk away from the start chunk and its
		// neighbours.
		int fx = start.x + 7;
		int fz = start.z - 4;
		try {
			commands.performPrefixedCommand(console, "chunks admin unlock " + mock.name + " " + fx + " " + fz);
			MockClient.check(!Land.hidden(player, fx, fz), "unlock did not unlock");
			MockClient.check(Land.store(server).territory(account).purchases() == 0, "unlock counted as a purchase");

			commands.performPrefixedCommand(console, "chunks admin lock " + mock.name + " " + fx + " " + fz);
			MockClient.check(Land.hidden(player, fx, fz), "lock did not lock");

			commands.performPrefixedCommand(console, "chunks admin radius " + mock.name + " 1");
			int own = Land.store(server).territory(account).in(Level.OVERWORLD).size();
			// Radius 1 around the player's chunk is a 3 by 3 square, so (2 * 1 + 1)² = 9 chunks
			// are expected.
			MockClient.check(own == 9, "radius 1 gave " + own + " chunks");

			commands.performPrefixedCommand(console, "chunks admin reset " + mock.name);
			MockClient.check(Land.store(server).territory(account).in(Level.OVERWORLD).isEmpty(), "reset kept land");
			// After a reset the next tick gives the free chunk back
			mock.tick();
			MockClient.check(!Land.hidden(player, start.x, start.z), "no free chunk after reset");

			// The bypass is run as the player at permission level 4, since it acts on the player
			// who runs it.
			var self = player.createCommandSourceStack().withPermission(4).withSuppressedOutput();
			// The bypass toggles on and off
			commands.performPrefixedCommand(self, "chunks admin bypass");
			MockClient.check(!Land.hidden(player, fx, fz), "bypass on, chunk still hidden");
			commands.performPrefixedCommand(self, "chunks admin bypass");
			MockClient.check(Land.hidden(player, fx, fz), "bypass off, chunk visible");

			// A regular player can run /chunks and its map
			var plain = player.createCommandSourceStack().withPermission(0).withSuppressedOutput();
			// Dispatcher execute returns the command's result, and each of these is expected to
			// return 1.
			MockClient.check(server.getCommands().getDispatcher().execute("chunks", plain) == 1, "/chunks failed");
			MockClient.check(server.getCommands().getDispatcher().execute("chunks map", plain) == 1, "/chunks map failed");
			MockClient.check(server.getCommands().getDispatcher().execute("chunks map 2", plain) == 1, "/chunks map 2 failed");
			// But not the admin tools
			MockClient.check(
					!server.getCommands().getDispatcher().getRoot().getChild("chunks").getChild("admin").canUse(plain),
					"admin commands open to everybody"
			);
		} catch (CommandSyntaxException e) {
			// A syntax error is rethrown as a test assertion failure, so the game test reports it;
			// finally still removes the mock.
			throw new GameTestAssertException("command failed: " + e.getMessage());
		} finally {
			mock.leave(true);
		}
		helper.succeed();
	}

	/** Explosions, world events and particles are filtered by chunk. */
	@GameTest(template = MarketGameTests.TEMPLATE)
	public static void effectsFromLockedLandAreFiltered(GameTestHelper helper) {
		var mock = MockClient.join(helper);
		var player = mock.player();
		var start = player.chunkPosition();
		// Block offset 14 lies in the start chunk and offset 17 in chunk start.x + 1. The
		// explosion centre at 14 + 2 = 16 is in that locked chunk, but each listed block is judged
		// by its own chunk.
		var own = new BlockPos(start.getMinBlockX() + 14, 0, start.getMinBlockZ() + 8);
		var locked = new BlockPos(start.getMinBlockX() + 17, 0, start.getMinBlockZ() + 8);

		// These packets go straight through the player's connection without changing the world, so
		// only the outgoing filter is tested. The drain clears earlier packets first.
		mock.drain();
		player.connection.send(new ClientboundExplodePacket(own.getX() + 2.0, 0, own.getZ(), 3, List.of(own, locked),
				Vec3.ZERO, Explosion.BlockInteraction.DESTROY, ParticleTypes.EXPLOSION,
				ParticleTypes.EXPLOSION_EMITTER, SoundEvents.GENERIC_EXPLODE));
		// World event, a block broken at the position
		player.connection.send(new ClientboundLevelEventPacket(2001, locked, 1, false));
		player.connection.send(new ClientboundLevelEventPacket(2001, own, 1, false));
		// Particles at a position in locked land
		player.connection.send(new ClientboundLevelParticlesPacket(ParticleTypes.FLAME, false, locked.getX() + 0.5, 1, locked.getZ() + 0.5, 0, 0, 0, 0, 1));
		var sent = mock.drain();
		mock.leave(true);

		List<BlockPos> blown = null;
		int events = 0;
		int particles = 0;
		for (Object message : sent) {
			if (message instanceof ClientboundExplodePacket explosion) {
				// The list of blocks to blow is taken from the explosion packet the filter let
				// through.
				blown = explosion.getToBlow();
			} else if (message instanceof ClientboundLevelEventPacket event) {
				MockClient.check(event.getPos().equals(own), "level event from locked land sent");
				events++;
			} else if (message instanceof ClientboundLevelParticlesPacket) {
				particles++;
			}
		}
		MockClient.check(blown != null && blown.equals(List.of(own)), "explosion blows " + blown);
		MockClient.check(events == 1, "own level event count " + events);
		// The only particles sent were in locked land, so none may arrive.
		MockClient.check(particles == 0, "particles from locked land sent");
		helper.succeed();
	}

	/** The mob cap counts owned land, and at least one chunk. */
	@GameTest(template = MarketGameTests.TEMPLATE)
	public static void mobCapCountsOwnedLandOnly(GameTestHelper helper) {
		var mock = MockClient.join(helper);
		try {
			var level = mock.player().serverLevel();
			int n = Land.spawnableChunks(level, 289);
			// The check only bounds the count: at least one chunk and fewer than 50.
			MockClient.check(n >= 1 && n < 50, "mob cap sized by " + n + " chunks");
		} finally {
			mock.leave(true);
		}
		helper.succeed();
	}

	/** A fake chunk sends single-value block states and the void biome in every section. */
	@GameTest(template = MarketGameTests.TEMPLATE)
	public static void fakeChunkIsVoidBiome(GameTestHelper helper) {
		var level = helper.getLevel();
		var chunk = new ChunkPos(helper.absolutePos(BlockPos.ZERO));
		var data = level.getChunk(chunk.x, chunk.z);
		// Reading the chunk data buffer section by section in the network format fails the test if
		// any section is not a single value.
		var buf = FakeChunk.packet(level, data).getChunkData().getReadBuffer();
		var biomes = level.registryAccess().registryOrThrow(Registries.BIOME);
		int voidId = biomes.getId(biomes.getOrThrow(Biomes.THE_VOID));

		for (int section = 0; section < level.getSectionsCount(); section++) {
			// Each section begins with a short non-air block count, which is skipped.
			buf.readShort();
			MockClient.check(buf.readByte() == 0, "block states not a single value");
			// With zero bits per entry the palette is one varint state id, followed by the data
			// array length; both are skipped.
			buf.readVarInt();
			buf.readVarInt();
			MockClient.check(buf.readByte() == 0, "biomes not a single value in section " + section);
			int biome = buf.readVarInt();
			MockClient.check(biome == voidId, "section " + section + " sends biome " + biomes.byId(biome));
			// This skips the biome data array length, so the next pass starts at the next section.
			buf.readVarInt();
		}
		helper.succeed();
	}

	/** A fake chunk sends full sky light in every section and no block light. */
	@GameTest(template = MarketGameTests.TEMPLATE)
	public static void fakeChunkIsOpenSky(GameTestHelper helper) {
		var level = helper.getLevel();
		var chunk = new ChunkPos(helper.absolutePos(BlockPos.ZERO));
		var data = level.getChunk(chunk.x, chunk.z);
		var light = FakeChunk.packet(level, data).getLightData();

		// The light engine's section count includes sections above and below the build height, and
		// each must be marked as sky and as empty block light.
		int sections = level.getLightEngine().getLightSectionCount();
		MockClient.check(light.getSkyYMask().cardinality() == sections, "sky sections " + light.getSkyYMask().cardinality());
		MockClient.check(light.getEmptyBlockYMask().cardinality() == sections, "empty block sections " + light.getEmptyBlockYMask().cardinality());
		MockClient.check(light.getBlockUpdates().isEmpty(), "block light sent");
		for (var skyData : light.getSkyUpdates()) {
			// 0xFF in every byte means both nibbles hold the highest light level, 15.
			for (byte b : skyData) MockClient.check(b == (byte) 0xFF, "sky light not full");
		}
		helper.succeed();
	}
}
