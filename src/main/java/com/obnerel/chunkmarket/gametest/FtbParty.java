/*
 * Checks that a two-player FTB Teams party acts as one account. B first gets land on its solo
 * account, then A creates a party, invites B, and B joins. Three ticks later the test checks that
 * both players use the party's money and land account, that B's solo land stays hidden, and that a
 * purchase by either member is paid from the shared balance and shown to both. The `finally` block
 * resets B's solo land and removes both players, whether or not a check failed.
 */
package com.obnerel.chunkmarket.gametest;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.obnerel.chunkmarket.ChunkMarket;
import com.obnerel.chunkmarket.land.Land;
import com.obnerel.chunkmarket.land.Market;
import com.obnerel.money.api.AccountId;
import com.obnerel.money.api.MoneyAPI;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.data.PartyTeam;

import java.util.List;

import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

/** A party is one account: shared land, shared money, shared price. */
final class FtbParty {
	private FtbParty() {
	}

	static void run(GameTestHelper helper) {
		MockClient a = MockClient.join(helper);
		MockClient b = MockClient.join(helper);
		ServerPlayer pa = a.player();
		ServerPlayer pb = b.player();
		ChunkPos start = pa.chunkPosition();
		// B owns land alone before the party exists.
		AccountId soloB = Land.account(pb);
		// The grant is made while `soloB` is still B's account, ten chunks away from the start, so
		// its later visibility shows whether solo land leaks into the party.
		Market.grant(pb.serverLevel(), soloB, start.x + 10, start.z + 10);
		// A creates the party, invites B, and B joins.
		Team party;
		try {
			// A's name is random per join, so the team name differs between runs.
			party = FTBTeamsAPI.api().getManager().createPartyTeam(pa, "cm" + a.name, "", Color4I.WHITE);
			((PartyTeam) party).invite(pa, List.of(pb.getGameProfile()));
			((PartyTeam) party).join(pb);
		} catch (CommandSyntaxException e) {
			// Command failures from team creation, invite or join become a test failure.
			throw new GameTestAssertException("party: " + e.getMessage());
		}
		// Give the team change a few ticks to take effect.
		helper.runAfterDelay(3, () -> {
			try {
				// The party's account id is built from the team's UUID in the same way as a
				// player's id.
				AccountId shared = AccountId.ofPlayer(party.getId());
				MockClient.check(MoneyAPI.accountOf(pa).equals(shared), "A not on the party account: " + MoneyAPI.accountOf(pa));
				MockClient.check(MoneyAPI.accountOf(pb).equals(shared), "B not on the party account: " + MoneyAPI.accountOf(pb));
				MockClient.check(Land.account(pb).equals(shared), "Chunk Market still has B's old account (refresh on team change)");
				a.tick();
				b.tick();
				MockClient.check(!Land.hidden(pb, start.x, start.z), "party start chunk not shared");
				MockClient.check(Land.hidden(pb, start.x + 10, start.z + 10), "B's solo land leaked into the party");
				// Buying is shared too — price and bought land.
				MoneyAPI.pay(pa, MoneyAPI.dollars(1_000));
				MockClient.check(Market.buy(pa, start.x + 1, start.z), "A could not buy for the party");
				MockClient.check(!Land.hidden(pb, start.x + 1, start.z), "B does not see what A bought");
				// One chunk has now been bought for the party, so B's next price must be
				// `price(1)`, the second-purchase price, and not the first.
				MockClient.check(Market.nextPrice(pb) == Market.price(1), "price not shared: B pays " + Market.nextPrice(pb));
				// Spending is shared as well.
				MockClient.check(MoneyAPI.balance(pb) == MoneyAPI.balance(pa), "money not shared");
				long before = MoneyAPI.balance(pa);
				MockClient.check(Market.buy(pb, start.x + 2, start.z), "B could not buy for the party");
				// The drop in A's balance equals B's price, which shows that B paid from the
				// shared money.
				MockClient.check(before - MoneyAPI.balance(pa) == Market.price(1), "B's purchase not paid from the party at 110");
				MockClient.check(!Land.hidden(pa, start.x + 2, start.z), "A does not see what B bought");
				ChunkMarket.LOGGER.info("partySharesLandAndPrice: party {} shares land and price", party.getId());
			} finally {
				// `soloB` is no longer either player's account, so it is reset by id.
				// `a.leave(true)` resets the party land, and B is removed without a second reset.
				Land.store(pa.server).reset(soloB);
				a.leave(true);
				b.leave(false);
			}
			helper.succeed();
		});
	}
}
