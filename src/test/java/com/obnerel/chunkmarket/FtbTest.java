package com.obnerel.chunkmarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.obnerel.chunkmarket.land.Land;
import com.obnerel.chunkmarket.land.Market;
import com.obnerel.money.api.AccountId;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.data.PartyTeam;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 16 with the FTB mods loaded, where the FTB GameTests do not look. */
class FtbTest {
    // Job 16: B's account turns into the party's within a tick of joining, and B's view is repainted: B's solo
    // chunk 17, 0 comes back as wall. An admin's reset of A resets the party, and repaints B too.
    @Test
    void joiningAPartyRepaintsTheView(@TempDir Path dir) throws CommandSyntaxException {
        // The FTB mods are loaded (true) so party teams exist.
        Host host = Host.start(dir, true);
        ServerPlayer a = host.join("PartyA");
        ServerPlayer b = host.join("PartyB");
        // B alone owns chunk 17, 0 before joining any party.
        Market.grant(b.serverLevel(), Land.account(b), 17, 0);
        host.tick(1);
        // Drains what B has been sent so far, so the check below sees only the repaint.
        Host.sent(b);
        PartyTeam party = FTBTeamsAPI.api().getManager().createPartyTeam(a, "party", "", Color4I.WHITE);
        party.invite(a, List.of(b.getGameProfile()));
        // invite comes first, so the join is accepted.
        party.join(b);
        host.tick(1);
        // B's account is now the party's, and the party does not own 17, 0.
        assertEquals(AccountId.ofPlayer(party.getId()), Land.account(b));
        // Block x 272 is the first column of chunk 17. Barrier is how a hidden chunk is painted.
        assertTrue(Host.sent(b).stream().anyMatch(p -> p instanceof ClientboundLevelChunkWithLightPacket chunk
                && chunk.getX() == 17 && chunk.getZ() == 0
                && chunk.getChunkData().getBlockState(new BlockPos(272, 63, 0)).is(Blocks.BARRIER)));
        // A's account is the party's by now, so this grant puts 15, 0 in the party's land.
        Market.grant(a.serverLevel(), Land.account(a), 15, 0);
        host.tick(1);
        // Drains again, so the check below sees only what the reset sent.
        Host.sent(b);
        host.server.getCommands().performPrefixedCommand(host.server.createCommandSourceStack(), "/chunks admin reset PartyA");
        host.tick(1);
        // Resetting A by name removed the party's land, B's view included.
        assertTrue(Land.hidden(b, 15, 0));
        assertTrue(Host.sent(b).stream().anyMatch(p -> p instanceof ClientboundLevelChunkWithLightPacket chunk
                && chunk.getX() == 15 && chunk.getZ() == 0
                && chunk.getChunkData().getBlockState(new BlockPos(248, 63, 0)).is(Blocks.BARRIER)));
    }
}
