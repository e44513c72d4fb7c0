package com.obnerel.chunkmarket.gametest;

import dev.ftb.mods.ftbultimine.FTBUltimine;
import dev.ftb.mods.ftbultimine.FTBUltiminePlayerData;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;

/**
 * Drives one FTB Ultimine block selection without a client. All FTB Ultimine
 * types are loaded behind this boundary, so the caller keeps working when the
 * mod is absent.
 */
final class UltimineRun {
	private UltimineRun() {
	}

	static void press(ServerPlayer player) {
		FTBUltimine.getInstance().setKeyPressed(player, true);
	}

	static Collection<BlockPos> selection(ServerPlayer player, BlockPos pos) {
		FTBUltiminePlayerData data = FTBUltimine.getInstance().getOrCreatePlayerData(player);
		// Selects up to 64 blocks from pos, with UP as the clicked face.
		data.updateBlocks(player, pos, Direction.UP, false, 64);
		// Copied so later Ultimine updates do not change the caller's view; empty when nothing is
		// cached.
		return data.hasCachedPositions() ? List.copyOf(data.cachedPositions()) : List.of();
	}
}
