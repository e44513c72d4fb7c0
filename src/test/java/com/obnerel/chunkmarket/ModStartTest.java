package com.obnerel.chunkmarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftbteams.api.event.TeamEvent;
import dev.ftb.mods.ftbultimine.api.blockselection.RegisterBlockSelectionHandlerEvent;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: the mod started as the launcher starts it, without the FTB mods. */
class ModStartTest {
    @Test
    void startRegistersCommandAndLeavesFtbAlone(@TempDir Path dir) {
        Host host = Host.start(dir, false);
        assertNotNull(host.server.getCommands().getDispatcher().getRoot().getChild("chunks"));
        // No listener on the FTB team or ultimine events: without those mods, the mod must not
        // hook them.
        assertTrue(TeamEvent.PLAYER_CHANGED.listeners().isEmpty());
        assertTrue(RegisterBlockSelectionHandlerEvent.REGISTER.listeners().isEmpty());
        // The config was registered and loaded, the guard runs: the first player is given the chunk they stand in.
        var player = host.join("Alice");
        // Owned 1 but bought 0: the chunk given on join does not count as a purchase.
        assertEquals("You own 1 chunks here, bought 0. Next chunk: $100.00. You stand in chunk 16, 0.",
                host.run(player, "/chunks").get(0));
    }
}
