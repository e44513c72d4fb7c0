// Stand-in for FTB Teams' TeamManager.
package dev.ftb.mods.ftbteams.api;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftbteams.api.event.PlayerChangedTeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;
import dev.ftb.mods.ftbteams.data.PartyTeam;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** The parties on the server; a player in none is on their own. */
public class TeamManager {
    private static final SimpleCommandExceptionType IN_PARTY =
            new SimpleCommandExceptionType(new LiteralMessage("You are already in a party"));
    private final List<PartyTeam> parties = new ArrayList<>();

    public Optional<Team> getTeamForPlayerID(UUID player) {
        // Empty for a player in no party; FTB Teams gives each player a personal team.
        return parties.stream().filter(party -> party.getMembers().contains(player)).map(Team.class::cast).findFirst();
    }

    public PartyTeam createPartyTeam(ServerPlayer owner, String name, String description, Color4I color) throws CommandSyntaxException {
        PartyTeam party = new PartyTeam(this, UUID.randomUUID(), name);
        parties.add(party);
        addMember(party, owner);
        return party;
    }

    /** Puts the player into the party and tells the listeners of {@link TeamEvent#PLAYER_CHANGED}. */
    public void addMember(PartyTeam party, ServerPlayer player) throws CommandSyntaxException {
        Optional<Team> previous = getTeamForPlayerID(player.getUUID());
        if (previous.isPresent()) throw IN_PARTY.create();
        party.getMembers().add(player.getUUID());
        // previous is always empty here, where FTB Teams would give the personal team.
        PlayerChangedTeamEvent event = new PlayerChangedTeamEvent(party, previous, player);
        TeamEvent.PLAYER_CHANGED.listeners().forEach(listener -> listener.accept(event));
    }
}
