package com.obnerel.chunkmarket.gametest;

import com.obnerel.chunkmarket.ChunkMarket;

import java.util.Collection;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * FTB Ultimine may not select or mine blocks behind the wall. Skipped unless
 * the mod is loaded (run with {@code -Pftb}).
 */
@GameTestHolder("chunkmarket")
@PrefixGameTestTemplate(false)
public final class UltimineGameTests {
	private UltimineGameTests() {
	}

	@GameTest(template = MarketGameTests.TEMPLATE, timeoutTicks = 100)
	public static void ultimineStopsAtTheWall(GameTestHelper helper) {
		if (!ModList.get().isLoaded("ftbultimine")) {
			ChunkMarket.LOGGER.info("ultimineStopsAtTheWall: FTB Ultimine not installed, skipped (run with -Pftb)");
			helper.succeed();
			return;
		}
		// The arena supplies a player, an owned chunk and a locked neighbour; close() in the
		// finally undoes it.
		WallGameTests.Arena arena = WallGameTests.Arena.open(helper);
		ServerPlayer player = arena.player;
		ServerLevel level = arena.level;
		try {
			// An exposed iron vein running from own land across the
			// border into locked land.
			for (int dx = 12; dx <= 20; dx++) {
				level.setBlockAndUpdate(arena.at(dx, -1, 8), Blocks.IRON_ORE.defaultBlockState());
				level.setBlockAndUpdate(arena.at(dx, 0, 8), Blocks.AIR.defaultBlockState());
				level.setBlockAndUpdate(arena.at(dx, 1, 8), Blocks.AIR.defaultBlockState());
			}
			player.setGameMode(GameType.SURVIVAL);
			player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_PICKAXE));
			// Stand in own land, looking along the vein towards the wall.
			Vec3 stand = arena.spot(12.5, 0, 8.5);
			// Yaw -90 faces east, along the vein towards the locked chunk.
			player.teleportTo(level, stand.x, stand.y, stand.z, -90, 0);
			BlockPos first = arena.at(13, -1, 8);
			player.lookAt(EntityAnchorArgument.Anchor.EYES,
					Vec3.atCenterOf(first).add(0, 0.5, 0));
			// One tick applies the teleport and look before Ultimine reads the player's position.
			arena.mock.tick();
			UltimineRun.press(player);
			Collection<BlockPos> selected = UltimineRun.selection(player, first);
			// Control: the selection really spans the vein. Without it
			// the check below could pass with the mod not firing.
			MockClient.check(selected.contains(arena.at(15, -1, 8)), "control: the selection misses the vein on own land");
			// x >> 4 is the chunk x; every selected block must lie in the owned chunk.
			MockClient.check(selected.stream().allMatch(p -> p.getX() >> 4 == arena.own.x),
					"the selection reaches behind the wall: " + selected.size() + " blocks");
			// Mine the first block for real: control that Ultimine acts at
			// all.
			player.gameMode.destroyBlock(first);
			MockClient.check(level.getBlockState(first).isAir(), "control: the first block was not mined");
			MockClient.check(level.getBlockState(arena.at(15, -1, 8)).isAir(), "control: Ultimine did not mine the vein on own land");
			// And the wall held.
			for (int dx = 16; dx <= 20; dx++) {
				MockClient.check(level.getBlockState(arena.at(dx, -1, 8)).is(Blocks.IRON_ORE), "Ultimine mined behind the wall at x+" + dx);
			}
		} finally {
			// Put the stone back under the vein.
			for (int dx = 12; dx <= 20; dx++) {
				// Flag 18 sets the block without neighbour updates, so restoring does not trigger
				// falls or drops.
				level.setBlock(arena.at(dx, -1, 8), Blocks.STONE.defaultBlockState(), 18);
			}
			arena.close();
		}
		helper.succeed();
	}
}
