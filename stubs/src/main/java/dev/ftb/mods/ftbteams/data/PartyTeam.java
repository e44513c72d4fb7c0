// Stand-in for FTB Teams' PartyTeam.
package dev.ftb.mods.ftbteams.data;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** A party: its members, and the players invited to join it. */
public class PartyTeam implements Team {
    private static final SimpleCommandExceptionType NOT_INVITED =
            new SimpleCommandExceptionType(new LiteralMessage("You are not invited to this party"));
    private final TeamManager manager;
    private final UUID id;
    private final String name;
    private final Set<UUID> members = new HashSet<>();
    private final Set<UUID> invited = new HashSet<>();

    public PartyTeam(TeamManager manager, UUID id, String name) {
        this.manager = manager;
        this.id = id;
        this.name = name;
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public Set<UUID> getMembers() {
        return members;
    }

    public String getName() {
        return name;
    }

    public int invite(ServerPlayer from, Collection<GameProfile> players) throws CommandSyntaxException {
        // from is ignored, so anyone may invite; FTB Teams requires the sender to be an officer.
        players.forEach(profile -> invited.add(profile.getId()));
        return players.size();
    }

    public int join(ServerPlayer player) throws CommandSyntaxException {
        if (!invited.remove(player.getUUID())) throw NOT_INVITED.create();
        manager.addMember(this, player);
        return 1;
    }
}
