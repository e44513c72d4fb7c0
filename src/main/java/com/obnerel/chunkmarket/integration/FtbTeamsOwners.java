/*
 * Ties team membership to the money and land code. install registers accountOf as MoneyAPI's owner
 * resolver, so a player in a team resolves to an AccountId built from the team's id. It also
 * subscribes to team changes so the player's land view is refreshed through Land.refreshAccount.
 */
package com.obnerel.chunkmarket.integration;

import com.obnerel.chunkmarket.land.Land;
import com.obnerel.money.api.AccountId;
import com.obnerel.money.api.MoneyAPI;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Resolves a player's account through their FTB team, and refreshes their
 * land view when they change team.
 */
public final class FtbTeamsOwners {

    private FtbTeamsOwners() {}

    public static void install() {
        MoneyAPI.setOwnerResolver(FtbTeamsOwners::accountOf);
        TeamEvent.PLAYER_CHANGED.register(event -> {
            ServerPlayer player = event.getPlayer();
            // The refresh is deferred onto the server thread, and it is skipped if the player
            // entity has been removed before the task runs.
            if (player != null) player.server.execute(() -> {
                if (!player.isRemoved()) Land.refreshAccount(player);
            });
        });
    }

    private static AccountId accountOf(Player player) {
        FTBTeamsAPI.API api = FTBTeamsAPI.api();
        // The player's own account is the fallback when the team API or its manager is not loaded,
        // or when the player has no team.
        if (api != null && api.isManagerLoaded()) {
            return api.getManager().getTeamForPlayerID(player.getUUID())
                    .map(Team::getId)
                    .map(AccountId::ofPlayer)
                    .orElse(AccountId.ofPlayer(player));
        }
        return AccountId.ofPlayer(player);
    }
}
