package com.obnerel.chunkmarket.gametest;

import com.obnerel.chunkmarket.land.FakeChunk;
import com.obnerel.chunkmarket.land.Land;
import com.obnerel.chunkmarket.land.Market;
import com.obnerel.money.api.MoneyAPI;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The vanilla-grid market, proven on the wire. All tests share one flat
 * template.
 */
@GameTestHolder("chunkmarket")
@PrefixGameTestTemplate(false)
public final class MarketGameTests {
	/** The flat template shared by every test. */
	static final String TEMPLATE = "empty";

	private MarketGameTests() {
	}

	/**
	 * After joining, the starting chunk must be sent real, exactly once,
	 * while every other chunk sent is a wall.
	 */
	@GameTest(template = TEMPLATE, timeoutTicks = 200)
	public static void startChunkRealNeighboursWall(GameTestHelper helper) {
		MockClient mock = MockClient.join(helper);
		ServerPlayer player = mock.player();
		ChunkPos start = player.chunkPosition();
		MockClient.check(!Land.hidden(player, start.x, start.z), "start chunk not given");
		// Visibility is checked directly first; the wire check below then proves the same rule in
		// sent packets.
		MockClient.check(Land.hidden(player, start.x + 1, start.z), "neighbour visible before buying");
		// Acknowledging batches every tick keeps the chunk sender from throttling; without it few
		// or no chunks would arrive in 60 ticks.
		helper.onEachTick(() -> player.connection.chunkSender.onChunkBatchReceivedByClient(64));
		helper.runAfterDelay(60, () -> {
			int real = 0;
			int walls = 0;
			StringBuilder seen = new StringBuilder();
			try {
				for (Object message : mock.drain()) {
					if (message instanceof ClientboundLevelChunkWithLightPacket chunk) {
						boolean own = chunk.getX() == start.x && chunk.getZ() == start.z;
						seen.append(chunk.getX()).append(',').append(chunk.getZ()).append(MockClient.isWall(chunk) ? "W " : "R ");
						// Exactly one of own and wall must hold: the start chunk real, every other
						// chunk a wall.
						MockClient.check(own != MockClient.isWall(chunk), "chunk " + chunk.getX() + "," + chunk.getZ() + (own ? " is a wall" : " is real"));
						if (own) {
							real++;
						} else {
							walls++;
						}
					}
				}
			} finally {
				// Leaving before the asserts below, and when a chunk check above fails, so a failing
				// check does not leave the fake player on the server.
				mock.leave(true);
			}
			MockClient.check(real == 1, "start chunk " + start + " sent " + real + " times, walls " + walls + ", player now in "
					+ player.chunkPosition() + ", seen " + seen);
			MockClient.check(walls > 0, "no wall chunks sent");
			helper.succeed();
		});
	}

	/**
	 * The whole point of the mod: each purchase extends the owned area and
	 * costs more than the last one.
	 */
	@GameTest(template = TEMPLATE)
	public static void buyingCostsMoreEachTime(GameTestHelper helper) {
		MockClient mock = MockClient.join(helper);
		ServerPlayer player = mock.player();
		ChunkPos start = player.chunkPosition();
		try {
			// Start from zero money.
			long startMoney = MoneyAPI.balance(player);
			if (startMoney > 0) {
				// Emptied first so "bought without money" tests a zero balance, whatever a fresh
				// account starts with.
				MoneyAPI.charge(player, startMoney);
			}
			MockClient.check(!Market.buy(player, start.x + 1, start.z), "bought without money");
			MoneyAPI.pay(player, MoneyAPI.dollars(1_000));
			// Enough money but not adjacent: adjacency is enforced separately from price.
			MockClient.check(!Market.buy(player, start.x + 5, start.z), "bought a chunk that is not adjacent");
			MockClient.check(Market.buy(player, start.x + 1, start.z), "could not buy a neighbour");
			// Prices grow by 10% per purchase in cents: 10,000, 11,000, then 12,100 (100, 110, 121
			// dollars).
			MockClient.check(MoneyAPI.balance(player) == MoneyAPI.dollars(900), "first chunk not 100: " + MoneyAPI.balance(player));
			MockClient.check(!Land.hidden(player, start.x + 1, start.z), "bought chunk still hidden");
			MockClient.check(Market.buy(player, start.x + 2, start.z), "could not buy the next one");
			MockClient.check(MoneyAPI.balance(player) == MoneyAPI.dollars(790), "second chunk not 110: " + MoneyAPI.balance(player));
			MockClient.check(Market.price(2) == 12_100, "third price not 121: " + Market.price(2));
			// Re-buying an owned chunk must fail even with money left.
			MockClient.check(!Market.buy(player, start.x + 1, start.z), "bought an owned chunk twice");
		} finally {
			mock.leave(true);
		}
		helper.succeed();
	}

	/**
	 * An edit into a locked chunk must never reach the client: the update is
	 * masked to the wall, while edits in owned land go through untouched.
	 */
	@GameTest(template = TEMPLATE)
	public static void blockUpdateIntoLockedChunkIsMasked(GameTestHelper helper) {
		MockClient mock = MockClient.join(helper);
		ServerPlayer player = mock.player();
		ChunkPos start = player.chunkPosition();
		// 20 blocks east of the chunk's west edge is the next chunk over, which the player does
		// not own.
		BlockPos locked = new BlockPos(start.getMinBlockX() + 20, 64, start.getMinBlockZ());
		BlockPos own = new BlockPos(start.getMinBlockX() + 3, 64, start.getMinBlockZ() + 3);
		// Drains the join traffic so only the two updates sent below are collected.
		mock.drain();
		player.connection.send(new ClientboundBlockUpdatePacket(locked, Blocks.DIAMOND_BLOCK.defaultBlockState()));
		player.connection.send(new ClientboundBlockUpdatePacket(own, Blocks.DIAMOND_BLOCK.defaultBlockState()));
		List<ClientboundBlockUpdatePacket> updates = new ArrayList<>();
		for (Object message : mock.drain()) {
			if (message instanceof ClientboundBlockUpdatePacket update) {
				updates.add(update);
			}
		}
		mock.leave(true);
		MockClient.check(updates.size() == 2, "expected two updates, got " + updates.size());
		// Order is kept: the first update is the locked one and must arrive replaced by the wall
		// state.
		MockClient.check(updates.get(0).getBlockState() == FakeChunk.wall(), "locked block leaked: " + updates.get(0).getBlockState());
		MockClient.check(updates.get(1).getBlockState().is(Blocks.DIAMOND_BLOCK), "own block was masked");
		helper.succeed();
	}
}
