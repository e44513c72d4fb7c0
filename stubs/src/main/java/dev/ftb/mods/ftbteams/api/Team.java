// Stand-in for FTB Teams' Team.
package dev.ftb.mods.ftbteams.api;

import java.util.Set;
import java.util.UUID;

public interface Team {
    UUID getId();

    Set<UUID> getMembers();
}
