package com.obnerel.chunkmarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.obnerel.chunkmarket.land.Land;
import com.obnerel.chunkmarket.land.Market;
import com.obnerel.money.api.AccountId;
import com.obnerel.money.api.MoneyAPI;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;
import dev.ftb.mods.ftbteams.data.PartyTeam;
import dev.ftb.mods.ftbultimine.FTBUltimine;
import dev.ftb.mods.ftbultimine.FTBUltiminePlayerData;
import dev.ftb.mods.ftbultimine.api.blockselection.RegisterBlockSelectionHandlerEvent;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1, 16 and 17 with the FTB mods loaded. */
class FtbTest {
    @Test
    void startInstallsBothIntegrations(@TempDir Path dir) {
        Host.start(dir, true);
        assertEquals(1, TeamEvent.PLAYER_CHANGED.listeners().size());
        assertEquals(1, RegisterBlockSelectionHandlerEvent.REGISTER.listeners().size());
    }

    // Job 16: a party is one account. B's account turns into the party's within a tick of joining, B's view is
    // repainted (B's solo chunk 17, 0 comes back as wall), and land, price and money are shared.
    @Test
    void partySharesLandPriceAndMoney(@TempDir Path dir) throws CommandSyntaxException {
        Host host = Host.start(dir, true);
        ServerPlayer a = host.join("PartyA");
        ServerPlayer b = host.join("PartyB");
        Market.grant(b.serverLevel(), Land.account(b), 17, 0);
        host.tick(1);
        Host.sent(b);
        PartyTeam party = FTBTeamsAPI.api().getManager().createPartyTeam(a, "party", "", Color4I.WHITE);
        party.invite(a, List.of(b.getGameProfile()));
        party.join(b);
        host.tick(1);
        assertEquals(AccountId.ofPlayer(party.getId()), Land.account(b));
        assertTrue(Host.sent(b).stream().anyMatch(p -> p instanceof ClientboundLevelChunkWithLightPacket chunk
                && chunk.getX() == 17 && chunk.getZ() == 0
                && chunk.getChunkData().getBlockState(new BlockPos(272, 63, 0)).is(Blocks.BARRIER)));
        assertFalse(Land.hidden(b, 16, 0));
        assertTrue(Land.hidden(b, 17, 0));

        MoneyAPI.pay(a, MoneyAPI.dollars(1000));
        host.run(a, "/chunks buy 15 0");
        assertFalse(Land.hidden(b, 15, 0));
        assertEquals("You own 2 chunks here, bought 1. Next chunk: $110.00. You stand in chunk 16, 0.",
                host.run(b, "/chunks").get(0));
        host.run(b, "/chunks buy 16 1");
        assertEquals(MoneyAPI.dollars(890), MoneyAPI.balance(a));
    }

    // Job 17: an area selection along an ore vein from the player's chunk 16 into locked chunk 17 holds exactly
    // the vein's blocks on the owned side.
    @Test
    void ultimineSelectionStopsAtTheWall(@TempDir Path dir) {
        Host host = Host.start(dir, true);
        ServerPlayer player = host.join("Miner");
        IntStream.rangeClosed(264, 279).forEach(x ->
                player.serverLevel().setBlockAndUpdate(new BlockPos(x, 63, 8), Blocks.IRON_ORE.defaultBlockState()));
        FTBUltimine.getInstance().setKeyPressed(player, true);
        FTBUltiminePlayerData data = FTBUltimine.getInstance().getOrCreatePlayerData(player);
        data.updateBlocks(player, new BlockPos(264, 63, 8), Direction.UP, false, 64);
        assertEquals(IntStream.rangeClosed(264, 271).mapToObj(x -> new BlockPos(x, 63, 8)).collect(Collectors.toSet()),
                Set.copyOf(data.cachedPositions()));
    }
}
