// Stand-in for FTB Teams' PlayerChangedTeamEvent.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

public record PlayerChangedTeamEvent(Team getTeam, Optional<Team> getPreviousTeam, ServerPlayer getPlayer) {
}
