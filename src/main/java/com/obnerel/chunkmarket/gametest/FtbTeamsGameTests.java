/*
 * Registers the FTB Teams party test and hands it to `FtbParty` only when the `ftbteams` mod is
 * loaded. Without the mod it logs the skip and succeeds, so normal runs still pass.
 */
package com.obnerel.chunkmarket.gametest;

import com.obnerel.chunkmarket.ChunkMarket;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Tests behind FTB Teams. Skipped unless the mod is loaded (run with
 * {@code -Pftb}).
 */
@GameTestHolder("chunkmarket")
@PrefixGameTestTemplate(false)
public final class FtbTeamsGameTests {
	private FtbTeamsGameTests() {
	}

	/**
	 * The 200-tick timeout covers the party test's 3-tick delay.
	 */
	@GameTest(template = MarketGameTests.TEMPLATE, timeoutTicks = 200)
	public static void partySharesLandAndPrice(GameTestHelper helper) {
		if (!ModList.get().isLoaded("ftbteams")) {
			ChunkMarket.LOGGER.info("partySharesLandAndPrice: FTB Teams not installed, skipped (run with -Pftb)");
			helper.succeed();
			return;
		}
		FtbParty.run(helper);
	}
}
