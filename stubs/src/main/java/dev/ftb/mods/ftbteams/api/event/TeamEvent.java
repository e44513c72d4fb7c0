// Stand-in for FTB Teams' TeamEvent.
package dev.ftb.mods.ftbteams.api.event;

import dev.architectury.event.Event;

import java.util.function.Consumer;

public final class TeamEvent {
    /** A player joined or left a team. */
    public static final Event<Consumer<PlayerChangedTeamEvent>> PLAYER_CHANGED = new Event<>();

    private TeamEvent() {
    }
}
